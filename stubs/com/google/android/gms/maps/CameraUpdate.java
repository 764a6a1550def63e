// Stand-in for Google Maps' CameraUpdate (the Maps SDK comes with the Play services app, absent
// here): a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapSurface;

import java.util.function.Function;

public final class CameraUpdate {
    final Function<MapSurface, CameraPosition> target;

    CameraUpdate(Function<MapSurface, CameraPosition> target) {
        this.target = target;
    }
}
