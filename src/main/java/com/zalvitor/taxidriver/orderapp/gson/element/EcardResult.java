package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The outcome of storing an e-card, with the stored card on SUCCESS.
 */
public class EcardResult {
    public enum Status {PENDING, FAILED, SUCCESS, UNKNOWN}

    private String status;
    private Card card;

    public static class Card {
        public String token;
        public String number;
        public String expiry;
        public String type;
    }

    /**
     * UNKNOWN when the server sent a status this app does not know (getRawStatus has it).
     */
    public Status getStatus() {
        try {
            return Status.valueOf(status);
        } catch (RuntimeException e) {
            return Status.UNKNOWN;
        }
    }

    public String getRawStatus() {
        return status;
    }

    public Card getCard() {
        return card;
    }
}
