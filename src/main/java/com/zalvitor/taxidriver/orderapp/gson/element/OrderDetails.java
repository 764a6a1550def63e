package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * The driver and the car of a ride; both are null until a car is allocated.
 */
public class OrderDetails implements Serializable {
    public Driver driver;
    public Vehicle car;

    public static class Driver implements Serializable {
        public String name;
        public String photo;
        public double rating;
        public Phone phone;
    }

    public static class Phone implements Serializable {
        private String number;

        public String getNumber() {
            return number;
        }
    }

    public static class Vehicle implements Serializable {
        public String model;
        public String plate;
        public String photo;
    }
}
