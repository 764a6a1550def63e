// Stand-in for Google Maps' Marker (the Maps SDK comes with the Play services app, absent here):
// a marker drawn on the stand-in map. Its info window is a picture of the InfoWindowAdapter's
// view taken when it is shown, as in Maps; without an adapter view there is none to show.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
    private final MapSurface surface;
    LatLng position;
    BitmapDescriptor icon;
    final float anchorU, anchorV, infoWindowAnchorU, infoWindowAnchorV;
    float rotation;
    final boolean visible;
    Bitmap infoWindow;
    private Object tag;

    Marker(MapSurface surface, MarkerOptions options) {
        this.surface = surface;
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        infoWindowAnchorU = options.infoWindowAnchorU;
        infoWindowAnchorV = options.infoWindowAnchorV;
        rotation = options.rotation;
        visible = options.visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        surface.invalidate();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        surface.invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        surface.invalidate();
    }

    public void remove() {
        surface.remove(this);
    }

    public void showInfoWindow() {
        surface.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
        surface.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }
}
