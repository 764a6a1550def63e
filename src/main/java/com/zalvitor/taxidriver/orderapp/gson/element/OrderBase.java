package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * What every tracked order has: its prices, the first one being the one charged.
 */
public class OrderBase {
    private Price[] prices;

    public Price[] getPrices() {
        return prices;
    }
}
