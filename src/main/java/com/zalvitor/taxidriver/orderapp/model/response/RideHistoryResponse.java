package com.zalvitor.taxidriver.orderapp.model.response;

import com.zalvitor.taxidriver.orderapp.gson.element.FutureRide;
import com.zalvitor.taxidriver.orderapp.gson.element.Order2;

/**
 * The rider's rides: finished ones (history) and preorders (future).
 */
public class RideHistoryResponse {
    public Data data;

    public static class Data {
        public FutureRide[] history;
        public Order2[] future;
    }
}
