package com.zalvitor.taxidriver.orderapp.model.response;

import com.zalvitor.taxidriver.orderapp.gson.element.HistoryRide;
import com.zalvitor.taxidriver.orderapp.gson.element.Order2;

/**
 * The rider's rides: finished ones (history) and preorders (future).
 */
public class RideHistoryResponse {
    public Data data;

    public static class Data {
        public HistoryRide[] history;
        public Order2[] future;
    }
}
