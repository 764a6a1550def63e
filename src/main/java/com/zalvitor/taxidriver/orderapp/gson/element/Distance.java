package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A length as the server writes it for display, e.g. "4.2 km".
 */
public class Distance implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
