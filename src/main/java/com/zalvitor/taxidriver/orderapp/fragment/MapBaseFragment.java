/*
 * Base for fragments that show a Google map from the fragment_map_base layout. The map arrives
 * asynchronously: onViewCreated requests it, and onMapReady stores it in map, styles it and
 * registers this fragment for camera events. Every helper that touches map must therefore run
 * after onMapReady. Markers added through addMarker are tracked in the markers deque alongside the
 * map, and onCameraIdle records the camera target in lastLatLng each time movement settles.
 */
package com.zalvitor.taxidriver.orderapp.fragment;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

import core.debug.log.DebugLog;

import java.util.ArrayDeque;

public class MapBaseFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    protected SupportMapFragment mapFragment;
    public GoogleMap map;
    protected LatLng lastLatLng;
    /**
     * Created in onCreate; holds each marker added through addMarker, in insertion order, until
     * clearMap.
     */
    ArrayDeque<Marker> markers;

    private void moveToLocation(Location location) {
        if (location != null)
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = map.getCameraPosition(); // Current camera position
        // Updated after every camera move, whether user or programmatic, once the camera settles.
        lastLatLng= cameraPosition.target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markers = new ArrayDeque<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Try to obtain the map from the SupportMapFragment.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    protected Marker addMarker (MarkerOptions markerOptions, Object tag) {
        Marker marker = map.addMarker(markerOptions);
        if (tag!= null)
            marker.setTag(tag);
        markers.add(marker);
        return marker;
    }

    void clearMap() {
        // Both are cleared together so the deque never holds markers already removed from the map.
        map.clear();
        markers.clear();
    }

    //location
    protected void requestLocationUpdates() {
        // Each location result recenters the camera on the latest fix, but only while the fragment
        // is attached, since a result can arrive after detaching.
        getBaseActivity().requestLocationUpdates(new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                DebugLog.debug("current location: " + location);

                if (isAdded())
                    moveToLocation(location);
            }
        });
    }

    /**
     * setMyLocationEnabled needs a granted location permission before the map becomes ready; the
     * lint check for it is suppressed here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        //save map reference
        map = googleMap;

        googleMap.setMapStyle(MapUtils.getMapStyle(getActivity()));

        map.setMyLocationEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(false);

        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setOnCameraIdleListener(this);
    }

    protected void moveCamera(LatLng latlng) {
        if (latlng==null) {
            DebugLog.warn("moveCamera: skip null");
            return;
        }
        // A position of exactly 0,0 is treated as no fix and ignored, so a zeroed location never
        // moves the camera.
        if (latlng.latitude==0 && latlng.longitude==0) {
            DebugLog.warn("moveCamera: skip 0:0");
            return;
        }
        DebugLog.debug("moveCamera: " + latlng.latitude + " " + latlng.longitude);
        CameraUpdate cameraUpdate= CameraUpdateFactory.newLatLng(latlng);
        map.moveCamera(cameraUpdate);
    }

    protected void applyMapPadding() {
        // The app bar height is used as both top and bottom padding, with no side padding, which
        // keeps the camera center vertically in the middle of the padded area.
        int cameraTopPadding= getResources().getDimensionPixelSize(R.dimen.material_layout_app_bar_height);
        map.setPadding(0, cameraTopPadding, 0, cameraTopPadding);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }
}
