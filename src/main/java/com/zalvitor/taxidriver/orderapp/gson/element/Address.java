package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * name is the short form shown on pins and sheets, text the full address.
 */
public class Address implements Serializable {
    private String name;
    private String text;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
