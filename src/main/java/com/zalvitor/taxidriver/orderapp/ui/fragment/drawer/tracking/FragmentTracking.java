package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.debug.log.DebugLog;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.AdvertResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Car;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.BaseActivity;
import com.zalvitor.taxidriver.orderapp.util.RouteUtils;
import com.zalvitor.taxidriver.orderapp.fragment.TrackingFragment;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for tracking fragments.
 */

public abstract class FragmentTracking extends TrackingFragment {

	private Timer advertTimer;
	private Polyline markerGroup;
	Waypoint source;
	private Waypoint dest;
	/**
	 * Once true, zoomToOrder leaves the camera alone for the rest of this fragment instance.
	 */
	private boolean zoomed;

	/**
	 * Logs which waypoint lacks a place or coordinates and reports the order once if any does; b
	 * adds the dest checks. True when one does, and the caller then leaves the camera alone.
	 */
	private boolean logZoomChecks(boolean b) {
		FirebaseCrashlytics.getInstance().log("check dest=" + b);
		boolean quit = false;
		// source is non-null here because zoomToPickupPoints returns early on null.
		if (null == source.getPlace()) {
			FirebaseCrashlytics.getInstance().log("zoomToPickupPoints: source=" + source);
			quit = true;
		} else if (null == source.getPlace().getCoordinates()) {
			FirebaseCrashlytics.getInstance().log("zoomToPickupPoints: source address=" + source.getPlace() + " from source=" + source);
			quit = true;
		}

		if (b) {
			if (null == dest.getPlace()) {
				FirebaseCrashlytics.getInstance().log("zoomToPickupPoints: dest=" + dest);
				quit = true;
			} else if (null == dest.getPlace().getCoordinates()) {
				FirebaseCrashlytics.getInstance().log("zoomToPickupPoints: dest address=" + dest.getPlace() + " from dest=" + dest);
				quit = true;
			}
		}

		if (quit) {
			ApiClient.reportInvalidOrder();
		}
		return quit;
	}

	/**
	 * Handles response of ApiClient Polling.
	 *
	 * @param or OrderResponse
	 */
	final void handlePollResult(OrderResponse or) {
		DebugLog.debug("doWithOrderPolling");
		if (!isAdded()) {
			return;
		}

		// PAYMENT_REQUEST stops before any drawing; SEARCHING skips the route update but still
		// draws cars below.
		switch (getTrackingStatus()) {

			case ALLOCATED:
			case ARRIVED:
			case ONGOING:

				// update location task
				updateCarMarkers(Objects.requireNonNull(or.getOrder()).getCarRoute());
				break;
			case PAYMENT_REQUEST:
				return;
		}

		// Zooming follows the order's own status from the response, not getTrackingStatus.
		requireActivity().runOnUiThread(() -> {
			drawCars(Objects.requireNonNull(or.getOrder()).getCars());

			// zoom to order task (UI only)
			switch (or.getOrder().getStatus()) {
				case ALLOCATED:
				case SEARCHING:
					zoomToOrder(or);
					break;
			}
		});

	}


	private void updateCarMarkers(Car[] cars) {
		// markerGroup keeps only the latest drawRoute result; remove() is called on the previous group
		// before it is replaced.
		requireView().post(() -> {
			if (markerGroup != null) markerGroup.remove();
			markerGroup = drawRoute(map, cars);
		});
	}

	/**
	 * Gets the advert via ApiClient and notifies the MainActivity.
	 */
	private void requestAdvert() {
		DebugLog.debug("getAdvert");
		ApiClient.getAdvert(new Response.Listener<ApiResponse>() {
			@Override
			public void onResponse(ApiResponse apiResponse) {
				if (verifyRide(apiResponse)) {
					return;
				}
				AdvertResponse advertResponse = apiResponse.getData(0, AdvertResponse.class);
				((ActivityMain) getActivity()).saveAdvert(advertResponse);
			}
		}, this::handleError);
	}


	// --- Fragment ---

	@Override
	public void onPause() {

		// advertTimer exists only where startAdvertPolling ran, hence the null check; it is
		// cancelled before the base teardown.
		if (advertTimer != null)
			advertTimer.cancel();
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		startPollingCar();
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Only logged; state is rebuilt from PickupMapOrderStore either way.
		if (savedInstanceState != null) {
			FirebaseCrashlytics.getInstance().log("tracking savedInstanceState is not null");
		}

		BaseActivity act = (ActivityMain) getActivity();
		source = act.obtainViewModel(PickupMapOrderStore.class).getSource().getValue();
		dest = act.obtainViewModel(PickupMapOrderStore.class).getDestination().getValue();

		// A missing place or coordinates is logged and lastLatLng keeps its earlier value.
		try {
			lastLatLng = source.getPlace().getCoordinates().toLatLng();
		} catch (Exception e) {
			DebugLog.exception(e, "position");
		}
	}

	/**
	 * Handles MapReady.
	 *
	 * @param map the GoogleMap ready for use.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);

		// update MapView
		map.setMinZoomPreference(5f);
		map.setMaxZoomPreference(19f);

		zoomToPickupPoints();
	}

	protected abstract OrderStatus getTrackingStatus();

	/**
	 * Creates the task for polling the API.
	 *
	 * @return PollingTask to send.
	 */
	@Override
	protected TimerTask createPollingTask() {
		return new PollingTask(this);
	}


	// zooming and markers

	private void zoomToOrder(OrderResponse or) {
		if (zoomed) {
			DebugLog.debug("zoom: skipped: zoomed");
			return;
		}
		// Needs at least one car; the bounds cover the source and the first car only.
		if (Objects.requireNonNull(or.getOrder()).getCars().length == 0) {
			DebugLog.debug("zoom: skipped: cars=#" + or.getOrder().getCars().length);
			return;
		}

		// Height leaves out the bottom sheet peek height, e.g. bottom 1800 px and peek 300 px give
		// 1500 px.
		int width = mapFragment.requireView().getMeasuredWidth();
		int height = requireView().getBottom() - getResources().getDimensionPixelSize(R.dimen.bottomsheetPeekHeight);

		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(RouteUtils.getBounds(source.getPlace().getCoordinates().toLatLng(),
				or.getOrder().getCars()[0].getLocation().getCoordinates().toLatLng()), width, height, 50);
		map.moveCamera(update);
		zoomed = true;
		DebugLog.debug("zoom");
	}

	/**
	 * Zoom to bounds, or zooms to pickup point if no destination point is set.
	 */
	private void zoomToPickupPoints() {
		DebugLog.debug("zoomToPickupPoints");
		// With no source nothing moves; with no dest the camera centres on the source at zoom 12.
		if (source == null) {
			FirebaseCrashlytics.getInstance().log("zoomToPickupPoints: source null");
			return;
		}

		// Move the camera to position
		CameraUpdate cu;
		if (dest == null) {
			if (logZoomChecks(false)) return;
			// set position of source
			cu = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(source.getPlace().getCoordinates().toLatLng(), 12.0F));
		} else {
			// Source and destination
			if (logZoomChecks(true)) return;
			LatLngBounds.Builder builder = LatLngBounds.builder();
			builder.include(source.getPlace().getCoordinates().toLatLng());
			builder.include(dest.getPlace().getCoordinates().toLatLng());
			LatLngBounds bounds = builder.build();
			// Both points are fitted with 50 px padding on every side.
			cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
		}
		map.moveCamera(cu);
	}


	void startAdvertPolling() {
		DebugLog.debug("startAdvertPolling");

		// Call at most once per fragment instance, since onPause cancels only the timer held in this
		// field.
		advertTimer = new Timer();
		advertTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				requestAdvert();
			}
		}, 0, 10 * 1000);
	}

	void clearAdvert() {
		((ActivityMain) getActivity()).saveAdvert(null);
	}

}
