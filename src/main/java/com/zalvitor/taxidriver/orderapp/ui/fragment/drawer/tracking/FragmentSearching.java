/*
 * Tracking screen for the SEARCHING status. It inflates its own layout and starts advert polling
 * on each resume. Once the map is ready, it disables gestures and the my-location layer.
 * PollingCallback draws search markers for this class, not the regular waypoint markers.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentSearching extends FragmentTracking {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searching, container, false);
    }

    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.SEARCHING;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdvertPolling();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap map) {
        // The superclass call moves the camera to the pickup points before the map is locked.
        super.onMapReady(map);
        map.getUiSettings().setAllGesturesEnabled(false);
        map.setMyLocationEnabled(false);
    }

}
