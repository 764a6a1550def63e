package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.ServiceArea;

/**
 * The areas the service covers.
 */
public class ServiceAreaResponse {
    public ServiceArea[] areas;
}
