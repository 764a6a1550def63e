package com.zalvitor.taxidriver.orderapp.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.gson.element.Duration;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Locale;
import java.util.Scanner;

/**
 * Helpers for the map screens and their panels.
 */
public class MapUtils {
    /**
     * A disabled view is dimmed, so its state shows.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Shows a duration in whole minutes, "~5 min"; nothing when there is none.
     */
    public static void setDuration(View view, Duration duration) {
        TextView textView = (TextView) view;
        textView.setText(duration == null ? "" : String.format(Locale.getDefault(), "~%d %s",
                duration.getSeconds() / 60, view.getContext().getString(R.string.label_minute_short)));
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
