package com.zalvitor.taxidriver.orderapp.enums;

/**
 * R_START and R_END are the ends of a route. P_VALID is a point where a pickup may happen,
 * P_RESTRICTED one of the fixed pickup points of a place where pickups are only allowed there.
 */
public enum WaypointType {
    R_START, R_END, P_VALID, P_RESTRICTED
}
