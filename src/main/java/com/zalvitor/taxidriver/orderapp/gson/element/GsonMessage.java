package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A message from the server: type is CONFIRM, DEVELOPER or TOAST.
 */
public class GsonMessage implements Serializable {
    public String title;
    public String text;
    public String type;

}
