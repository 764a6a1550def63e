/*
 * Shows a map for an order with a marker at the pickup point. When a drop-off point is also
 * passed, it asks the server for a route estimate and fills in the price range and ride time. Both
 * points arrive as serializable Waypoint extras. All map work waits for onMapReady, which onCreate
 * requests from the map fragment. The estimate answer is checked with BaseActivity.checkResponse,
 * and request errors go to onRequestError.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.data.response.RouteInfo;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Arrays;
import java.util.Locale;

public class ActivityOrder extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap googleMap;
    private Waypoint pickupPoint;
    private Waypoint dropoffPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Everything else happens in onMapReady once the map is available, so the fragment with id
        // map must be in activity_order.
        mapFragment.getMapAsync(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap = googleMap;

        // The pickup extra is used without a null check and must be present. The drop-off extra
        // may be null, which skips the route estimate.
        pickupPoint = (Waypoint) getIntent().getExtras().getSerializable("pp");
        dropoffPoint = (Waypoint) getIntent().getExtras().getSerializable("dp");


        MarkerOptions marker = new MarkerOptions();
        marker.position(pickupPoint.getPlace().getCoordinates().toLatLng());
        marker.icon(MapUtils.getMarkerIcon(R.drawable.ic_keyboard_arrow_right_red_24dp));
        marker.visible(true);
        // Centers the icon on the coordinate instead of using the default bottom-center anchor.
        marker.anchor(0.5f, 0.5f);
        this.googleMap.addMarker(marker);

        if (dropoffPoint != null){
            // The route is built from exactly two waypoints, start at pickup and end at drop-off,
            // turned into an array for the call.
            ApiClient.estimateRoute(Arrays.asList(
                    new Waypoint(WaypointType.R_START, pickupPoint.getPlace()),
                    new Waypoint(WaypointType.R_END, dropoffPoint.getPlace())
            ).toArray(new Waypoint[0]), null, new Response.Listener<ApiResponse>(){
                @Override
                public void onResponse(ApiResponse object) {
                    // checkResponse returns true when the activity is finishing or the response is
                    // invalid, and then no view is updated.
                    if (ActivityOrder.this.checkResponse(object))
                        return;

                    RouteInfo routeInfo = object.getData(0, RouteInfo.class);

                    TextView tvPrice = (TextView) ActivityOrder.this.findViewById(R.id.tvPrice);
                    // Builds a format string from each bound's decimal count. For decimals 0 and 2
                    // it becomes "%.0f - %.2f", so values 12 and 15.5 show as "12 - 15.50", with
                    // the decimal mark following the default locale.
                    String priceFormat = String.format(Locale.getDefault(), "%%.%df - %%.%df", routeInfo.getPriceRange()[0].getDecimals(), routeInfo.getPriceRange()[1].getDecimals());
                    tvPrice.setText(String.format(Locale.getDefault(), priceFormat, routeInfo.getPriceRange()[0].getValue(), routeInfo.getPriceRange()[1].getValue()));

                    TextView tvRideTime = (TextView) ActivityOrder.this.findViewById(R.id.tvRideTime);
                    // Minutes are truncated, not rounded: 150 seconds gives 2.5, which is cast to
                    // 2 and shown as "~2" plus the short minute label.
                    tvRideTime.setText(String.format(Locale.getDefault(), "~%d %s", (int) (routeInfo.getRoute().getDuration().getSeconds() / 60D), ActivityOrder.this.getString(R.string.label_minute_short)));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onRequestError(error);
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning false means the up action does nothing in this activity.
        return false;
    }
}
