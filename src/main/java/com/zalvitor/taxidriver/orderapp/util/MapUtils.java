package com.zalvitor.taxidriver.orderapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.data.response.PollingResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Duration;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;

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

    /** Waypoint markers each map shows, replaced when its waypoints are drawn again. */
    private static final Map<GoogleMap, List<Marker>> waypointMarkers = new WeakHashMap<>();

    /** The arrival time of the nearest car. */
    public static void setArrivalTime(TextView view, PollingResponse polling) {
        setDuration(view, polling.getArrivalTime());
    }

    /** Hidden is GONE. */
    public static void setVisible(View view, Boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static BitmapDescriptor getMarkerIcon(int drawableId) {
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), drawableId));
    }

    /** The app's map style, res/raw/map_style.json. */
    public static MapStyleOptions getMapStyle(Context context) {
        try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.map_style), "UTF-8")) {
            return new MapStyleOptions(scanner.useDelimiter("\\A").next());
        }
    }

    /** The drawable at its size for zoom 16, smaller when zoomed out and larger when zoomed in (half to twice). */
    public static Bitmap getScaledBitmap(Activity activity, int drawableId, float zoom) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        float scale = Math.max(0.5f, Math.min(2f, zoom / 16f));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** A route's stops: the pickup as a circle, the others as rectangles. */
    public static void addMarkers(GoogleMap map, Waypoint[] waypoints) {
        drawWaypoints(map, waypoints, R.drawable.ic_marker_rectangle);
    }

    /** The pickup points of an order still waiting for a car, as circles. */
    public static void drawSearchMarkers(GoogleMap map, Waypoint[] waypoints) {
        drawWaypoints(map, waypoints, R.drawable.ic_marker_circle);
    }

    private static void drawWaypoints(GoogleMap map, Waypoint[] waypoints, int laterIcon) {
        List<Marker> drawn = waypointMarkers.put(map, new ArrayList<>());
        if (drawn != null)
            for (Marker marker : drawn)
                marker.remove();
        for (int i = 0; i < waypoints.length; i++) {
            waypointMarkers.get(map).add(map.addMarker(new MarkerOptions()
                    .position(waypoints[i].getPlace().getCoordinates().toLatLng())
                    .icon(getMarkerIcon(i == 0 ? R.drawable.ic_marker_circle : laterIcon))
                    .anchor(0.5f, 0.5f)));
        }
    }

    /**
     * As setViewEnabled, and an enabled view takes the colour as its background tint.
     */
    public static void setButtonEnabled(View view, boolean enabled, @ColorRes int color) {
        setViewEnabled(view, enabled);
        ViewCompat.setBackgroundTintList(view, enabled ? ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)) : null);
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The bitmap as a PNG.
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream;
    }
}
