package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * A car on the road; carType is the id of its car type (CLASSIC, COMBI, MAXI).
 */
public class CarItem {
    private int id;
    private String carType;
    private CarLocation location;

    public int getId() {
        return id;
    }

    public String getCarType() {
        return carType;
    }

    public CarLocation getLocation() {
        return location;
    }
}
