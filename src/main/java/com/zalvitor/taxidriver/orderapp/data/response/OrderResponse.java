package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;

/**
 * The rider's current order (null without one) and what to do: START_POLLING while there is an
 * order, NOTHING when there is none.
 */
public class OrderResponse {
    private OrderData order;
    public Result result;

    public static class Result {
        private PollAction code;

        public PollAction getCode() {
            return code;
        }
    }

    public OrderData getOrder() {
        return order;
    }
}
