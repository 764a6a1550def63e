package com.zalvitor.taxidriver.orderapp.data.response;

/**
 * What the card processor's token call needs: a key and a registration id, null when refused.
 */
public class CardRegistrationResponse {
    public Credentials credentials;

    public static class Credentials {
        public String key;
        public String id;
    }
}
