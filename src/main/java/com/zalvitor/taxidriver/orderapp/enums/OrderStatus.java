package com.zalvitor.taxidriver.orderapp.enums;

/**
 * Where an order stands; the server moves it on as it is polled. UNKNOWN stands for a status this
 * app does not know.
 */
public enum OrderStatus {
    SEARCHING, ALLOCATED, ARRIVED, ONGOING, PAYMENT_REQUEST, RATE, UNKNOWN
}
