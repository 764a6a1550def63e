package com.zalvitor.taxidriver.orderapp.enums;

/**
 * Which panel the main screen shows below its content.
 */
public enum SheetState {
    NONE, POLLING, PAYMENT, INFO
}
