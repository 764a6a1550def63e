package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A finished ride of the history; date is its pickup time in milliseconds since the epoch.
 */
public class HistoryRide implements Serializable {
    public long date;
    public Route route;
    public Price[] price;
    public OrderDetails driverInfo;
}
