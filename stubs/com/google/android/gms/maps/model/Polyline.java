// Stand-in for Google Maps' Polyline (the Maps SDK comes with the Play services app, absent here):
// a line drawn on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final MapSurface surface;
    final List<LatLng> points;
    final int color;

    Polyline(MapSurface surface, PolylineOptions options) {
        this.surface = surface;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public void remove() {
        surface.remove(this);
    }
}
