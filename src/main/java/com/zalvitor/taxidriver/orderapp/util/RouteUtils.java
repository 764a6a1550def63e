/*
 * Builds the LatLngBounds enclosing two points, such as a route's two ends.
 */
package com.zalvitor.taxidriver.orderapp.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class RouteUtils {
    /** The smallest box holding both points. */
    public static LatLngBounds getBounds(LatLng from, LatLng to) {
        return LatLngBounds.builder().include(from).include(to).build();
    }
}
