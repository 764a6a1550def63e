package com.zalvitor.taxidriver.orderapp.gson.element;

import java.io.Serializable;

/**
 * A ride's route: its stops, the line to draw, how long and how far it is.
 */
public class Route implements Serializable {
    private Waypoint[] waypoints;
    private Car[] polyline;
    private Duration duration;
    private Distance distance;

    public Waypoint[] getWaypoints() {
        return waypoints;
    }

    public Car[] getPolyline() {
        return polyline;
    }

    public Duration getDuration() {
        return duration;
    }

    public Distance getDistance() {
        return distance;
    }
}
