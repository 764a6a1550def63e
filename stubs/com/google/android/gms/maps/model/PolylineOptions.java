// Stand-in for Google Maps' PolylineOptions (the Maps SDK comes with the Play services app, absent
// here): the points and colour of a new line (black and 10 px wide by default, as in Maps).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
