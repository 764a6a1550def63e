package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.CarItem;
import com.zalvitor.taxidriver.orderapp.gson.element.Duration;

/**
 * The cars near a point, nearest first, and how long the nearest needs to get there (null
 * without cars).
 */
public class PollingResponse {
    private CarItem[] cars;
    private Duration arrivalTime;

    public CarItem[] getCars() {
        return cars;
    }

    public boolean hasCars() {
        return cars != null && cars.length > 0;
    }

    public Duration getArrivalTime() {
        return arrivalTime;
    }
}
