package com.zalvitor.taxidriver.orderapp.api;

import com.zalvitor.taxidriver.orderapp.gson.element.GsonMessage;

import java.util.List;

/**
 * A reply of the app's server.
 */
public class ApiResponse {
    public enum Action {START, MESSAGE, GET_USER_DATA, REGISTER_USER, UNKNOWN}

    public static class ResultItem {
        String action;

        public Action getAction() {
            if (action == null)
                return null;
            try {
                return Action.valueOf(action);
            } catch (IllegalArgumentException e) {
                return Action.UNKNOWN;
            }
        }

        public String getActionName() {
            return action;
        }
    }

    GsonMessage message;
    List<ResultItem> result;

    public boolean isValid() {
        return result != null;
    }

    public GsonMessage getMessage() {
        return message;
    }

    public ResultItem getFirstResponse() {
        return result == null || result.isEmpty() ? null : result.get(0);
    }

    public ResultItem getResult() {
        return getFirstResponse();
    }
}
