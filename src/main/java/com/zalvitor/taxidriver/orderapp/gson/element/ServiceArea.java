package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * An area the service covers, marked at its centre.
 */
public class ServiceArea {
    public Coord location;
}
