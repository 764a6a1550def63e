package com.zalvitor.taxidriver.orderapp.gson.element;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A point on the map as the server sends it.
 */
public class Coord implements Serializable {
    public double lat;
    public double lng;

    public LatLng toLatLng() {
        return new LatLng(lat, lng);
    }
}
