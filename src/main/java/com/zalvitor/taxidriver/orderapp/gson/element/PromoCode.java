package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A redeemed promo code; validUntil is in milliseconds since the epoch.
 */
public class PromoCode implements Serializable {
    public String title;
    public String subTitle;
    public long validUntil;
}
