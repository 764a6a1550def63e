package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The car type chosen for an order, by id.
 */
public class CarClass {
    private String id;

    public CarClass(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
