package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;

/**
 * Pickup points near a point, or the places an address search found.
 */
public class AddressListResponse {
    private Waypoint[] points;

    public Waypoint[] getPoints() {
        return points;
    }
}
