package com.zalvitor.taxidriver.orderapp.gson.element;

import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;

/**
 * The order being tracked. arrivalTime is the allocated car's time to the pickup, eta the time
 * left to the destination; carRoute is the line the car follows and cars the cars to draw.
 */
public class OrderData extends OrderBase {
    private String status;
    private OrderDetails details;
    private Waypoint[] waypoints;
    private Duration arrivalTime;
    private Duration eta;
    private Car[] carRoute;
    private CarItem[] cars;

    /**
     * UNKNOWN when the server sent a status this app does not know (getStatusName has it).
     */
    public OrderStatus getStatus() {
        try {
            return OrderStatus.valueOf(status);
        } catch (RuntimeException e) {
            return OrderStatus.UNKNOWN;
        }
    }

    public String getStatusName() {
        return status;
    }

    public OrderDetails getDetails() {
        return details;
    }

    public Waypoint[] getWaypoints() {
        return waypoints;
    }

    public Duration getArrivalTime() {
        return arrivalTime;
    }

    public Duration getEta() {
        return eta;
    }

    public Car[] getCarRoute() {
        return carRoute;
    }

    public CarItem[] getCars() {
        return cars;
    }
}
