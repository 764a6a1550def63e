package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.AdvertItem;

/**
 * The advert shown while a car is searched for or the ride goes on; null items means none.
 */
public class AdvertResponse {
    public AdvertItem[] items;
}
