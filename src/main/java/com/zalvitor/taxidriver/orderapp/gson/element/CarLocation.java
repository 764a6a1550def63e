package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * Where a car is and where it heads (degrees clockwise from north).
 */
public class CarLocation {
    private double bearing;
    private Coord coordinates;

    public double getBearing() {
        return bearing;
    }

    public Coord getCoordinates() {
        return coordinates;
    }
}
