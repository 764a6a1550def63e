package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A help entry: a title with either a text or entries under it.
 */
public class GsonDescription implements Serializable {
    public String title;
    public String text;
    public GsonDescription[] subs;
}
