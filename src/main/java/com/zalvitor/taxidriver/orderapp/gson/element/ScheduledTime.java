package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The pickup time of a preorder, in milliseconds since the epoch.
 */
public class ScheduledTime {
    private long time;

    public ScheduledTime(long time) {
        this.time = time;
    }

    public long getTimeMillis() {
        return time;
    }
}
