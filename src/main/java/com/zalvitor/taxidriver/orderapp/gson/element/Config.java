package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * What the server offers: car types, order options, payment methods (ONBOARD, ONLINE) and
 * whether preorders, the arrival time choice and a destination are off, hidden or required.
 */
public class Config {
    private CarTypeOption[] carTypes;
    private CarTypeOption[] options;
    private String[] paymentMethods;
    private boolean preorderDisabled;
    private boolean arrivalTimeHidden;
    private boolean destinationRequired;

    public CarTypeOption[] getCarTypes() {
        return carTypes;
    }

    public CarTypeOption[] getOptions() {
        return options;
    }

    public String[] getPaymentMethods() {
        return paymentMethods;
    }

    public boolean isPreorderDisabled() {
        return preorderDisabled;
    }

    public boolean isArrivalTimeHidden() {
        return arrivalTimeHidden;
    }

    public boolean isDestinationRequired() {
        return destinationRequired;
    }
}
