// Stand-in for Google Maps' UiSettings (the Maps SDK comes with the Play services app, absent
// here). Gestures switch the stand-in map's drag panning. The stand-in map draws none of Maps'
// controls (compass, indoor level picker, map toolbar, my-location button, zoom buttons), so
// switching those off leaves nothing to do.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapSurface;

public final class UiSettings {
    private final MapSurface surface;

    UiSettings(MapSurface surface) {
        this.surface = surface;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        surface.setGesturesEnabled(enabled);
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
