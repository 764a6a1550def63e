package com.zalvitor.taxidriver.orderapp.gson.element;

import com.zalvitor.taxidriver.orderapp.enums.WaypointType;

import java.io.Serializable;

/**
 * A place with its role: a route end or a pickup point.
 */
public class Waypoint implements Serializable {
    private WaypointType type;
    private Place place;

    public Waypoint(WaypointType type, Place place) {
        this.type = type;
        this.place = place;
    }

    public WaypointType getType() {
        return type;
    }

    public String getTypeName() {
        return String.valueOf(type);
    }

    public Place getPlace() {
        return place;
    }
}
