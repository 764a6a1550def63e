package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A preorder (future ride); id is what deleting it takes.
 */
public class Order2 implements Serializable {
    public int id;
    public Details details;
    public Route route;
    public Price[] price;

    public static class Details implements Serializable {
        private String paymentType;
        private long date;

        public String getPaymentType() {
            return paymentType;
        }

        /** The pickup time in milliseconds since the epoch. */
        public long getDate() {
            return date;
        }
    }
}
