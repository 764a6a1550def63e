/*
 * Shows service areas as flag markers on a map. Once the map is ready, it is padded below the app
 * bar and centred on a fixed coordinate at zoom 6.5, and the area list is requested. Each returned
 * area becomes one marker.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.ServiceAreaResponse;
import com.zalvitor.taxidriver.orderapp.fragment.MapBaseFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.ServiceArea;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentServiceArea extends MapBaseFragment {
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Top padding equal to the app bar height keeps map controls and the camera centre clear
        // of the bar.
        googleMap.setPadding(0,
                getResources().getDimensionPixelSize(R.dimen.material_layout_app_bar_height), 0, 0);

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(47.498008728027344, 19.05451011657715)));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(6.5f));

        ApiClient.fetchServiceAreas(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (verifyRide(response)) {
                    return;
                }

                ServiceAreaResponse areaResponse = response.getData(0, ServiceAreaResponse.class);

                // Markers are added in a runnable posted to the map fragment's view. Clearing
                // first means a repeated response replaces the markers rather than adding
                // duplicates.
                mapFragment.requireView().post(() -> {
                    map.clear();

                    // One icon descriptor is shared by all markers. Anchor (0.5, 1) puts the
                    // bottom centre of the flag on the area's location.
                    BitmapDescriptor marker = MapUtils.getMarkerIcon(R.drawable.ic_flag);

                    for (ServiceArea r : areaResponse.areas) {
                        MarkerOptions markerOptions = new MarkerOptions();

                        markerOptions.icon(marker);
                        markerOptions.anchor(0.5f, 1f);
                        markerOptions.position(r.location.toLatLng());

                        map.addMarker(markerOptions);
                    }
                });


            }
        }, this::handleError);
    }
}
