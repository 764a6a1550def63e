package com.zalvitor.taxidriver.orderapp.enums;

/**
 * What the server asks the app to do next: on login (START, MESSAGE, GET_USER_DATA,
 * REGISTER_USER), after an order is sent (START_POLLING, SHOW_PREORDERS) and while polling
 * (RESTART, NOTHING, START_POLLING). UNKNOWN stands for an action this app does not know.
 */
public enum PollAction {
    START, MESSAGE, GET_USER_DATA, REGISTER_USER,
    START_POLLING, SHOW_PREORDERS, RESTART, NOTHING,
    UNKNOWN
}
