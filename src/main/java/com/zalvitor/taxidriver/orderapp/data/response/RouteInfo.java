package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.Price;
import com.zalvitor.taxidriver.orderapp.gson.element.Route;

/**
 * A route estimate: the lowest and highest expected price, and the route.
 */
public class RouteInfo {
    private Price[] priceRange;
    private Route route;

    public Price[] getPriceRange() {
        return priceRange;
    }

    public Route getRoute() {
        return route;
    }
}
