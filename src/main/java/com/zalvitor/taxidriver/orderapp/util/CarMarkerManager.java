/*
 * Keeps one Google Maps marker per car, each tagged with its CarItem so cars are matched by id
 * across updates. updateCars either clears everything after a long gap or drops markers whose car
 * left the list. It then moves known cars and posts creation of new markers to the fragment view's
 * queue. Icons are top-view drawables scaled to the current zoom and rebuilt by refreshIcons.
 * Building an icon needs the fragment's activity, so icon work is skipped, or yields null, once
 * that activity is gone.
 */
package com.zalvitor.taxidriver.orderapp.util;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import androidx.fragment.app.Fragment;

import core.debug.log.DebugLog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.gson.element.CarItem;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public class CarMarkerManager
{

    private static final String TAG = "CarMarkerManager";

    /**
     * Animators tracked for cancellation; cancelAnimations and clearMarkers cancel them, and
     * updateCars empties the list.
     */
    private final List<Animator> animators;
    /**
     * Markers currently shown; the deque is also the lock for cancelAnimations, refreshIcons and
     * clearMarkers.
     */
    private final ArrayDeque<Marker> markers;
    private final GoogleMap map;
    private final Fragment fragment;

    /**
     * Elapsed-realtime milliseconds of the last updateCars call; starts at 0.
     */
    private long lastUpdateTime;

    public CarMarkerManager(Fragment fragment, GoogleMap map)
    {
        this.fragment = fragment;
        this.map = map;
        markers = new ArrayDeque<>();
        animators = new ArrayList<>();
    }

    /**
     * this returns base marker configuration for the car
     */
    private MarkerOptions createMarkerOptions(CarItem car)
    {
        MarkerOptions options = new MarkerOptions();
        options.icon(getCarIcon(car));
        options.visible(true);
        // A centred anchor makes the bearing rotation turn the icon around its middle instead of
        // its bottom edge.
        options.anchor(0.5f, 0.5f);
        options.rotation((float) car.getLocation().getBearing());
        options.position(car.getLocation().getCoordinates().toLatLng());
        return options;
    }

    private BitmapDescriptor getCarIcon(CarItem car)
    {
        int drawableId = getCarTopDrawable(car.getCarType());
        return createIcon(drawableId);
    }

    private BitmapDescriptor createIcon(int drawableId)
    {
        Activity activity = fragment.getActivity();
        // Without a live activity there is no context to load the drawable, so the icon is null.
        if (activity == null || activity.isFinishing())
        {
            DebugLog.error("getCarImage null context");
            return null;
        }

        // Bitmap size follows the current zoom, which is why refreshIcons must rebuild icons after
        // zoom changes.
        Bitmap bitmap = MapUtils.getScaledBitmap(activity, drawableId, map.getCameraPosition().zoom);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static LatLngBounds.Builder buildBounds(CarItem[] cars)
    {
        // An empty array leaves the builder without points, and calling build() on it throws
        // IllegalStateException.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (CarItem item : cars)
        {
            builder.include(item.getLocation().getCoordinates().toLatLng());
        }
        return builder;
    }

    /**
     * returns the side view drawable of the car type
     */
    public static int getCarDrawable(String carValue)
    {
        // A null carValue throws NullPointerException from the string switch; unknown ids are
        // logged and drawn as CLASSIC.
        switch (carValue)
        {
            case "CLASSIC":
                return R.drawable.ic_car_classic_side;

            case "COMBI":
                return R.drawable.ic_car_combi_side;

            case "MAXI":
                return R.drawable.ic_car_maxi_side;

            default:
                Log.e(TAG, "unknown car id: " + carValue);
                return R.drawable.ic_car_classic_side;
        }
    }

    private static int getCarTopDrawable(String carValue)
    {
        switch (carValue)
        {
            case "CLASSIC":
                return R.drawable.ic_car_classic_top_4x;
            case "COMBI":
                return R.drawable.ic_car_combi_top_4x;
            case "MAXI":
                return R.drawable.ic_car_maxi_top_4x;
            default:
                Log.e(TAG, "unknown car id: " + carValue);
                return R.drawable.ic_car_classic_top_4x;
        }
    }

    private Marker findMarkerByCarId(int carId)
    {
        for (Marker car : markers)
        {
            // Every marker's tag must be a CarItem; the first marker with the matching id wins.
            if (carId == ((CarItem) car.getTag()).getId())
            {
                return car;
            }
        }
        return null;
    }

    private void cancelAnimations()
    {
        synchronized (markers)
        {
            for (Animator animator : animators)
            {
                animator.cancel();
            }
        }
    }

    public void updateCars(CarItem[] cars)
    {
        long t = SystemClock.elapsedRealtime();
        // A gap over 8750 ms drops all markers and rebuilds from this list. Example: updates 5000
        // ms apart keep their markers, but one missed 5-second poll makes the gap 10000 ms and
        // forces a reset. Since lastUpdateTime starts at 0, the first call also resets unless the
        // device booted under 8.75 s ago.
        if (t - lastUpdateTime > 8750) // 8.75s
        {
            clearMarkers(); // reset
        }
        else
        {
            // Iterating a copy lets markers leave the deque during the loop without a
            // ConcurrentModificationException.
            ConcurrentLinkedDeque<Marker> markers = new ConcurrentLinkedDeque<>(this.markers);
            for (Marker marker : markers)
            {
                CarItem item = (CarItem) marker.getTag();
                boolean contains = false;
                for(CarItem car : cars)
                {
                    if(car.getId() == item.getId())
                    {
                        contains = true;
                    }
                }
                // Example: with markers for ids 1, 2 and 3 and cars 1 and 3, only marker 2 is
                // removed.
                if(!contains)
                {
                    // remove
                    this.markers.remove(marker);
                    marker.remove();
                }
            }
        }

        cancelAnimations();
        animators.clear();
        for (CarItem car : cars)
        {
            Marker marker = findMarkerByCarId(car.getId());
            if (marker == null)
            {
                // add a new marker
                fragment.requireView().post(() -> {
                    Marker marker1 = map.addMarker(createMarkerOptions(car));
                    marker1.setTag(car);
                    markers.add(marker1);
                });
            }
            else
            {
                // Known cars are moved and turned in place and keep their icon.
                marker.setRotation((float) car.getLocation().getBearing());
                marker.setPosition(car.getLocation().getCoordinates().toLatLng());
            }
        }
        lastUpdateTime = t;
    }

    public void refreshIcons()
    {
        synchronized (markers)
        {
            for (Marker marker : markers)
            {
                // Once the fragment is detached, icons are left as they are, because building one
                // needs the activity.
                if (fragment.isAdded())
                {
                    marker.setIcon(getCarIcon((CarItem) marker.getTag()));
                }
            }
        }
    }

    public void clearMarkers()
    {
        synchronized (markers)
        {
            cancelAnimations();
            for (Marker marker : markers)
            {
                if (fragment.isAdded())
                {
                    // Removal is posted to the view and skipped when the fragment is detached; the
                    // deque is emptied in both cases.
                    fragment.requireView().post(() -> marker.remove());
                }
            }
            markers.clear();
        }
    }
}
