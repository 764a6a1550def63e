// Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK comes with the Play services app,
// absent here): told when SupportMapFragment's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
