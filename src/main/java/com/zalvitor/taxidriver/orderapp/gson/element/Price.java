package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;
import java.util.Locale;

/**
 * An amount of money; decimals says how many fraction digits it is shown with.
 */
public class Price implements Serializable {
    private double value;
    private int decimals;
    private String currency;

    public double getValue() {
        return value;
    }

    public int getDecimals() {
        return decimals;
    }

    /**
     * The amount as shown: grouped digits in the device locale, then the currency, e.g. "1,250 HUF".
     */
    public String getAmount() {
        return String.format(Locale.getDefault(), "%,." + Math.max(decimals, 0) + "f %s", value, currency);
    }
}
