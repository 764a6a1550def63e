package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A span of time in seconds.
 */
public class Duration implements Serializable {
    private long seconds;

    public long getSeconds() {
        return seconds;
    }
}
