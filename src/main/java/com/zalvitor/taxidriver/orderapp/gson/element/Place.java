package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * An address with its coordinates; a new Place has neither.
 */
public class Place implements Serializable {
    private Address address;
    private Coord coordinates;

    public Address getAddress() {
        return address;
    }

    public Coord getCoordinates() {
        return coordinates;
    }
}
