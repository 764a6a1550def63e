package com.zalvitor.taxidriver.orderapp.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Scanner;

public final class MapUtils {
    private MapUtils() {
    }

    /** The app's map style, res/raw/map_style.json. */
    public static MapStyleOptions getMapStyle(Context context) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.map_style), "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        }
    }

    /** A marker on each of a route's stops. */
    public static void addMarkers(GoogleMap map, Waypoint[] waypoints) {
        for (Waypoint waypoint : waypoints)
            map.addMarker(new MarkerOptions().position(waypoint.getPlace().getCoordinates().toLatLng()));
    }
}
