/*
 * Shows nearby cars on a Google map and routes the order screens by the server's order status.
 * startPollingCar runs a Timer task every 5 seconds; on the main thread it asks the API for cars
 * near the last known location or the camera target. handlePollingAction either treats the reply
 * as a first poll and calls switchTracking, or passes the car list to onPollingData.
 * switchTracking fetches the order status, saves it on ActivityMain and navigates to the fragment
 * for that status. Car markers live in a CarMarkerManager created in onMapReady, so drawing and
 * zoom refresh need the map to be ready first.
 */
package com.zalvitor.taxidriver.orderapp.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import core.debug.log.DebugLog;

import com.android.volley.Response;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.gson.element.CarClass;
import com.zalvitor.taxidriver.orderapp.gson.element.CarItem;
import com.zalvitor.taxidriver.orderapp.gson.element.CarTypeOption;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;
import com.zalvitor.taxidriver.orderapp.data.response.PollingResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.util.CarMarkerManager;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tracking map fragment
 */
public class TrackingFragment extends MapBaseFragment implements GoogleMap.OnCameraMoveListener
{

    /**
     * Created in onMapReady and kept for the fragment's life; drawCars, setCarsVisible and
     * onCameraMove dereference it, so they must not run before the map is ready.
     */
    private CarMarkerManager carMarkers;
    /**
     * Zoom seen on the previous camera move; it starts at 0, so the first move at any nonzero zoom
     * triggers an icon refresh.
     */
    private float lastZoom;
    /**
     * Set in onCreate and replaced by startPollingCar; stopPollingCar sets it back to null.
     */
    private Timer pollTimer;

    private void processPolling(ApiResponse response)
    {
        // Takes the first data item as a PollingResponse; an empty car array is only logged, so
        // the markers already on the map stay as they are.
        PollingResponse polling = response.getData(0, PollingResponse.class);
        if(polling.getCars().length == 0)
        {
            DebugLog.error("processPolling: empty");
        }
        else
        {
            // onPollingData does nothing in this class, so a subclass decides what to draw.
            onPollingData(polling);
        }
    }

    protected void stopPollingCar()
    {
        try
        {
            // cancel stops further runs and purge drops cancelled tasks from the queue. When
            // pollTimer is already null, cancel throws NullPointerException, which the catch below
            // turns into a log line, so a second call only logs.
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
            DebugLog.debug("stopPollingCar: ok");
        }
        catch(Exception ignore)
        {
            DebugLog.debug("stopPollingCar: timer error");
        }
    }

    /**
     * this will switch to right fragment depending on order's current status
     */
    public void switchTracking(OrderStatus prevStatus, Response.Listener<OrderResponse> listener)
    {
        DebugLog.debug("switchTracking (" + getClass().getSimpleName() + ")");
        // The listener runs when the status request returns; request failures go to handleError
        // instead.
        ApiClient.getOrderStatus(new Response.Listener<ApiResponse>()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // When verifyRide returns true the response is treated as handled and nothing else
                // runs.
                if (verifyRide(response))
                    return;
                if(response.getStatus().isSuccess())
                {
                    OrderResponse data = response.getData(0, OrderResponse.class);
                    ActivityMain main = (ActivityMain) requireActivity();
                    OrderData order = data.getOrder();
                    // RESTART always resets to pickup, NOTHING keeps only an order waiting for a
                    // rating, and every other code drives navigation from the order status.
                    switch(data.result.getCode())
                    {
                        case RESTART:
                            DebugLog.warn("switchTracking: reset...");
                            main.resetToPickup();
                            return;
                        case NOTHING:
                            DebugLog.warn("switchTracking: seems to be no car...");
                            // Example: an order in RATE is saved and the screen stays; a null
                            // order or any other status resets to pickup.
                            if (order != null && order.getStatus() == OrderStatus.RATE)
                            {
                                main.saveOrderState(order);
                                break;
                            }
                            main.resetToPickup();
                            break;
                        default:
                            if (order == null)
                            {
                                DebugLog.warn("switchTracking: there isn't polling data. stop polling");
                                main.ignoreStrings("not polling: action=" + response.getStatus().getAction());
                                main.resetToPickup();
                            }
                            else
                            {
                                // The order is saved before a destination is chosen, so the RATE
                                // and unknown cases also keep the latest state.
                                main.saveOrderState(order);
                                OrderStatus status = order.getStatus();
                                Integer action;
                                switch (status)
                                {
                                    case SEARCHING:
                                        action = R.id.action_goto_searching;
                                        break;
                                    case ALLOCATED:
                                        action = R.id.action_goto_allocated;
                                        break;
                                    case ARRIVED:
                                        action = R.id.action_goto_arrived;
                                        break;
                                    case ONGOING:
                                        action = R.id.action_goto_ongoing;
                                        break;
                                    case PAYMENT_REQUEST:
                                        action = R.id.action_goto_payment;
                                        break;
                                    case RATE:
                                        // RATE leaves without calling the listener or navigating.
                                        return;
                                    default:
                                        String msg = "unknown status: " + data.getOrder().getStatusName();
                                        getBaseActivity().ignoreStrings("unhandled " + msg);
                                        DebugLog.error(msg);
                                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(msg));
                                        // Unknown statuses are reported to Crashlytics and fall
                                        // back to the tracking destination, so navigation still
                                        // happens when the status changed.
                                        action = R.id.nav_fragment_tracking;
                                }

                                // The caller's listener sees the data before any navigation, for
                                // every status except RATE.
                                if (listener != null)
                                    listener.onResponse(data);

                                // Navigates only when the status changed. Example: prevStatus
                                // ALLOCATED and status ARRIVED navigates with action_goto_arrived,
                                // while ARRIVED to ARRIVED does nothing. A null prevStatus always
                                // differs, so the first poll always navigates.
                                if (action != null && prevStatus != status)
                                {
                                    // When isAdded() is false the switch is skipped and only logged.
                                    if (isAdded())
                                    {
                                        String msg = "switchTracking: switch to " + status;
                                        DebugLog.debug(msg);
                                        if (prevStatus == null)
                                        {
                                            DebugLog.debug("switchTracking: switch from null");
                                        }
                                        ((ActivityMain) requireActivity()).navController.navigate(action);
                                        FirebaseCrashlytics.getInstance().log(msg);
                                    }
                                    else
                                    {
                                        DebugLog.debug("switchTracking: skip switch to " + status);
                                    }
                                }
                            }
                    }
                }
            }
        }, this::handleError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Gives stopPollingCar a timer to cancel; this one is never scheduled, and startPollingCar
        // cancels it and makes a fresh one.
        pollTimer = new Timer();
    }

    @Override
    public void onStop()
    {
        // Polling stops whenever the fragment stops and resumes only when startPollingCar is
        // called again.
        stopPollingCar();
        super.onStop();
    }

    @Override
    public void onCameraMoveStarted(int state) {
        super.onCameraMoveStarted(state);
    }

    @Override
    @SuppressLint ("MissingPermission")
    public void onMapReady(GoogleMap googleMap)
    {
        super.onMapReady(googleMap);
        applyMapPadding();
        // The location-permission lint check is suppressed here; setMyLocationEnabled throws
        // SecurityException if the permission was not granted at runtime.
        googleMap.setMyLocationEnabled(true);

        googleMap.setOnCameraMoveListener(this);
        // Both camera callbacks come back to this fragment: move-started goes to the base class,
        // and move goes to onCameraMove below.
        googleMap.setOnCameraMoveStartedListener(this);

        // The manager is created once per fragment instance; later onMapReady calls reuse it.
        if (carMarkers == null)
        {
            carMarkers = new CarMarkerManager(this, googleMap);
        }
    }

    /**
     * this will refresh car markers on zoom change
     */
    @Override
    public void onCameraMove()
    {
        // Panning keeps the same zoom and skips the refresh; icons are rebuilt only on zoom
        // changes because their bitmap size depends on the zoom.
        float zoom = map.getCameraPosition().zoom;
        if (lastZoom != zoom)
        {
            carMarkers.refreshIcons();
        }
        lastZoom = zoom;
    }

    protected void setCarsVisible(boolean visible)
    {
        if (!visible)
        {
            // Hiding clears the manager's markers first and then the map itself.
            carMarkers.clearMarkers();
            clearMap();
        }
        else
        {
            // Showing removes every marker held in the inherited markers collection, if that
            // collection exists.
            if(markers != null)
            {
                for(Marker car : markers)
                {
                    car.remove();
                }
            }
        }
    }

    protected void onPollingData(PollingResponse data){}

    protected void drawCars(CarItem[] cars)
    {
        DebugLog.debug("drawCars: #" + cars.length);
        // Cars missing from this array lose their marker, and new ones appear once their posted
        // creation runs.
        carMarkers.updateCars(cars);
    }

    protected String getCarTypeName(CarClass carClass)
    {
        // Throws NullPointerException when the app config is not available.
        CarTypeOption[] options = Objects.requireNonNull(App.getConfig()).getCarTypes();
        if (carClass != null)
        {
            // Returns the title of the first option whose id equals the car class id.
            String carClassId = carClass.getId();
            for (CarTypeOption option : options)
            {
                if (option.getId().equals(carClassId))
                {
                    return option.getTitle();
                }
            }
        }

        // A null class or an id with no matching option falls back to the first configured title;
        // with no options at all the result is null.
        if (options.length > 0)
            return options[0].getTitle();

        return null;
    }

    /**
     * maps the car class id to its size code (x4, x5 or x6)
     */
    protected String getCarSizeCode(CarClass carClass)
    {
        if(carClass != null)
        {
            switch(carClass.getId())
            {
                case "CLASSIC":
                    return "x4";
                case "COMBI":
                    return "x5";
                case "MAXI":
                    return "x6";
            }
        }
        else
        {
            // A missing class counts as CLASSIC, size x4.
            return "x4";
        }

        // Reached only for a non-null id other than the three above, for example "VAN", which
        // throws a RuntimeException with no message.
        throw new RuntimeException();
    }

    /**
     * this task will request cars nearby every 5 seconds
     */
    protected TimerTask createPollingTask()
    {
        // Scheduled by startPollingCar; each run posts one nearby-cars request.
        return new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer thread. Ticks are skipped while isAdded() is false, and the map and
                // network work is posted to the main thread.
                if(!isAdded()) return;
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Falls back to the camera target when no location has been recorded, so
                    // polling works before the first location fix; the map must be ready by then.
                    LatLng loc = TrackingFragment.this.lastLatLng;
                    if(loc == null)
                    {
                        CameraPosition cam = TrackingFragment.this.map.getCameraPosition();
                        loc = cam.target;
                    }
                    // Volley delivers the reply to handlePollingAction and failures to handleError
                    // on the main thread.
                    ApiClient.getNearbyCars(loc, TrackingFragment.this::handlePollingAction, TrackingFragment.this::handleError);
                });
            }
        };
    }

    /**
     * this handles polling response
     */
    public void handlePollingAction(ApiResponse response)
    {
        // A response taken over by verifyRide stops here.
        if(verifyRide(response))
            return;
        // Compared by constant name. At least one item is expected; without one this throws
        // NullPointerException. The null prevStatus passed below makes any known status
        // navigate.
        if(PollAction.START_POLLING.name().equals(response.getFirstResponse().getAction().name()))
        {
            // first polling; switch to the fragment of the current status
            switchTracking(null, null);
        }
        else
        {
            // Every other action is treated as a car list update.
            processPolling(response);
        }
    }

    protected void startPollingCar()
    {
        // Any running timer is stopped first, so calling this twice never leaves two timers
        // polling.
        if(pollTimer != null)
        {
            stopPollingCar();
        }
        DebugLog.debug("startPollingCar");
        pollTimer = new Timer();
        // The first run is immediate, then one every 5000 ms at a fixed rate; if the timer thread
        // is delayed, missed runs are caught up in a burst.
        pollTimer.scheduleAtFixedRate(createPollingTask(), 0, 5000);
    }
}
