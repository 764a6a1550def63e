package com.zalvitor.taxidriver.orderapp.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonMessage;

/**
 * A reply of the app's server: a status block (success, the action asked for, a short text), an
 * optional message to show, alerts the rider must confirm, result items and data payloads read
 * with getData. A reply without a status block is not valid.
 */
public class ApiResponse {
    private static final Gson GSON = new Gson();

    private Status status;
    private GsonMessage message;
    private Alerts alerts;
    private ResultItem[] results;
    private JsonArray data;

    public static class Status {
        private boolean success;
        private PollAction action;
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public PollAction getAction() {
            return action;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class ResultItem {
        private String action;
        private boolean deleted;

        /**
         * UNKNOWN when the server sent an action this app does not know (getActionName has it),
         * null when it sent none.
         */
        public PollAction getAction() {
            if (action == null)
                return null;
            try {
                return PollAction.valueOf(action);
            } catch (IllegalArgumentException e) {
                return PollAction.UNKNOWN;
            }
        }

        public String getActionName() {
            return action;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }

    public static class Alerts {
        private GsonMessage[] items;

        public boolean hasAlerts() {
            return items != null && items.length > 0;
        }
    }

    public boolean isValid() {
        return status != null;
    }

    public Status getStatus() {
        return status;
    }

    public GsonMessage getMessage() {
        return message;
    }

    /**
     * Never null: a reply without alerts has an empty set.
     */
    public Alerts getAlerts() {
        return alerts != null ? alerts : new Alerts();
    }

    public ResultItem getFirstResponse() {
        return results == null || results.length == 0 ? null : results[0];
    }

    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    /**
     * The payload at index read as type, null when there is none.
     */
    public <T> T getData(int index, Class<T> type) {
        if (data == null || index < 0 || index >= data.size())
            return null;
        return GSON.fromJson(data.get(index), type);
    }
}
