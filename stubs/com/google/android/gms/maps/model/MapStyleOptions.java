// Stand-in for Google Maps' MapStyleOptions (the Maps SDK comes with the Play services app, absent
// here): a style in Maps' JSON style format; the stand-in map takes its background colour from it.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
