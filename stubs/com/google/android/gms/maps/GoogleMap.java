// Stand-in for Google Maps' GoogleMap (the Maps SDK and its renderer come with the Play services
// app, absent here): keeps markers, lines, padding, camera and listeners on the stand-in map view
// (model.MapSurface, which says how it draws and when the camera listeners run). moveCamera
// reports REASON_DEVELOPER_ANIMATION, as in Maps.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MapSurface;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Only part of Maps' GoogleMap is here: unlike Maps, there is no animateCamera, no map type and no
 * map click listener. Each call goes to the MapSurface, and every listener setter passes all five
 * stored listeners to it together.
 */
public final class GoogleMap {
    private final MapSurface surface;
    private final UiSettings uiSettings;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        uiSettings = new UiSettings(surface);
    }

    public Marker addMarker(MarkerOptions options) {
        return surface.addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return surface.addPolyline(options);
    }

    public void clear() {
        surface.clear();
    }

    public CameraPosition getCameraPosition() {
        return surface.getCameraPosition();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        surface.moveCamera(update.target.apply(surface), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return surface.setMapStyle(style);
    }

    public void setMaxZoomPreference(float zoom) {
        surface.setMaxZoom(zoom);
    }

    public void setMinZoomPreference(float zoom) {
        surface.setMinZoom(zoom);
    }

    /** Throws SecurityException without a location permission, as in Maps. */
    public void setMyLocationEnabled(boolean enabled) {
        surface.setMyLocationEnabled(enabled);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        surface.setMapPadding(left, top, right, bottom);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        updateListeners();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
        updateListeners();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
        updateListeners();
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
        updateListeners();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
        updateListeners();
    }

    private void updateListeners() {
        surface.setListeners(idleListener, moveListener, moveStartedListener, markerClickListener, infoWindowAdapter);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
