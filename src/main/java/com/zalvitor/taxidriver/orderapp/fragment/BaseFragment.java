/*
 * Common base for the app's fragments, binding them to a host BaseActivity and to Google Maps
 * helpers. onCreate caches the host in the public activity field, and errors and messages are
 * passed to that activity only while the fragment is still attached. drawRoute and the zoom
 * helpers work on a GoogleMap supplied by the caller. The menu id getters read from the fragment
 * arguments, so those arguments must be set before the getters run.
 */
package com.zalvitor.taxidriver.orderapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import core.debug.log.DebugLog;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Car;
import com.zalvitor.taxidriver.orderapp.gson.element.Route;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.ui.activity.BaseActivity;
import com.zalvitor.taxidriver.orderapp.util.ActivityUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;
import com.novoda.merlin.Connectable;
import com.novoda.merlin.Disconnectable;

public class BaseFragment extends Fragment implements Connectable, Disconnectable {
    public BaseActivity activity;

    /**
     * Points are joined in array order; requireActivity throws when the fragment is detached,
     * which drawRoute rules out before calling this.
     */
    private PolylineOptions createPolylineOptions(Car[] coordinates) {
        PolylineOptions options= new PolylineOptions();
        options.color(ContextCompat.getColor(requireActivity(), R.color.button_enabled));
        for (Car c: coordinates)
            options.add(c.toLatLng());
        return options;
    }

    //lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.debug("onCreate " + getClass().getSimpleName());
        // Cast through getBaseActivity, so a host that is not a BaseActivity fails here with
        // ClassCastException.
        activity= getBaseActivity();
    }

    @Override
    public void onDestroyView() {
        ActivityUtils.release(getActivity());
        super.onDestroyView();
    }

    /**
     * Returns the added polyline, or null when the route or map is null or the fragment has no
     * live activity; a null map and a detached fragment are logged to Crashlytics, separating a
     * missing activity from one that is present but not added.
     */
    protected Polyline drawRoute(GoogleMap map, Car[] route) {
        if (route==null)
            return null;
        if (isAdded() && getActivity()!=null) {
            if (map == null) {
                FirebaseCrashlytics.getInstance().log("drawRoute GoogleMap null");
                return null;
            }
            return map.addPolyline(createPolylineOptions(route));
        }
        else
            if (getActivity()==null)
                FirebaseCrashlytics.getInstance().log("drawRoute activity null " + getClass().getSimpleName() + " added=" + isAdded());
            else
                FirebaseCrashlytics.getInstance().log("drawRoute activity finishing = " + getActivity().isFinishing() + " in " + getClass().getSimpleName() + " added= " + isAdded() + ")");
        return null;
    }

    protected void sendSupportEmail(String ticketTitle) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_to_nerd)});
        email.putExtra(Intent.EXTRA_SUBJECT, ticketTitle);

        try {
            startActivity(Intent.createChooser(email, getString(R.string.title_email_choose)));
        } catch (android.content.ActivityNotFoundException ex) {
            //do nothing
        }
    }

    public BaseActivity getBaseActivity () {
        return ((BaseActivity) getActivity());
    }

    public void handleError(VolleyError e) {
        // Errors arriving after the host is gone or finishing are dropped instead of being shown
        // on a closing activity.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        getBaseActivity().onRequestError(e);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FirebaseCrashlytics.getInstance().log(getClass().getSimpleName() + " saved=" + (savedInstanceState!=null));
    }

    protected int getCallerMenuId() {
        // Bundle.getInt yields 0 for a missing key, and a fragment created without arguments
        // throws here.
        return getArguments().getInt(getString(R.string.key_caller_menu));
    }

    @Override
    public void onConnect() {}

    @Override
    public void onDisconnect() {}

    protected int getParentMenuId() {
        return getArguments().getInt(getString(R.string.key_parent_menu));
    }

    public boolean isPickupMapParent() {
        return getParentMenuId() == R.id.nav_fragment_pickup_map;
    }

    public boolean verifyRide(ApiResponse response) {
        return verifyRideAndNavigate(response, true);
    }

    /**
     * Returns true to tell the caller to stop, when the fragment is detached or the response is
     * not valid. For a valid response it shows the response's message if navigate is set and
     * returns false. verifyRide passes true, so a valid response there shows the message and lets
     * the caller continue.
     */
    public boolean verifyRideAndNavigate(ApiResponse response, boolean navigate) {
        if (!isAdded()) return true;
        if (!response.isValid()) return true;
        if (navigate)
            getBaseActivity().showMessage(response.getMessage());
        return false;
    }

    protected void zoomToRoute(GoogleMap map, Route route, int padding) {
        // Uses the first two waypoints, and a one-waypoint route passes null as the second. An
        // empty waypoint array throws on index 0.
        zoomToBounds(map, route.getWaypoints()[0], route.getWaypoints().length>1 ? route.getWaypoints()[1] : null, padding);
    }

    protected void zoomToBounds(GoogleMap map, Waypoint waypoint1, Waypoint waypoint2, int padding) {
        DebugLog.debug("zoom: " + waypoint1 + " " +waypoint2);
        CameraUpdate cameraUpdate;
        // With one point there is no area to fit, so the camera centers on it at zoom 12. With two
        // points, the bounds covering both are fitted inside the given padding in pixels.
        if (waypoint2== null) {
            cameraUpdate= CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(waypoint1.getPlace().getCoordinates().toLatLng(), 12f));
        } else {
            LatLngBounds.Builder i= LatLngBounds.builder();
            i.include(waypoint1.getPlace().getCoordinates().toLatLng());
            i.include(waypoint2.getPlace().getCoordinates().toLatLng());
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(i.build(), padding);
        }
        map.moveCamera(cameraUpdate);
    }
}
