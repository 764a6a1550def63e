package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.PromoCode;

/**
 * The rider's redeemed promo codes.
 */
public class PromocodeResponse {
    public PromoCode[] promoCodes;
}
