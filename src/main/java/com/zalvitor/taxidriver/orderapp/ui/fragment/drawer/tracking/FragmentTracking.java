package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.logging.debug.DebugLog;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.i;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.AdvertResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Car;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.OrderStatus;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.BaseActivity;
import com.zalvitor.taxidriver.orderapp.util.RouteUtils;
import com.zalvitor.taxidriver.orderapp.fragment.TrackingFragment;
import com.zalvitor.taxidriver.orderapp.viewmodel.order.FutureOrderHandler;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base class for tracking fragments.
 */

public abstract class FragmentTracking extends TrackingFragment {

	private Timer advertTimer;
	private i markerGroup;
	Waypoint source;
	private Waypoint dest;
	/**
	 * Once true, zoomToOrder leaves the camera alone for the rest of this fragment instance.
	 */
	private boolean zoomed;

	/**
	 * Logs which waypoint lacks a place or coordinates and reports the order once if any does; b
	 * adds the dest checks. It only logs and reports; the caller continues either way.
	 */
	private void logZoomChecks(boolean b) {
		FirebaseCrashlytics.getInstance().c("check dest=" + b);
		boolean quit = false;
		// source is non-null here because zoomToPickupPoints returns early on null.
		if (null == source.getPlace()) {
			FirebaseCrashlytics.getInstance().c("zoomToPickupPoints: source=" + source);
			quit = true;
		} else if (null == source.getPlace().getCoordinates()) {
			FirebaseCrashlytics.getInstance().c("zoomToPickupPoints: source address=" + source.getPlace() + " from source=" + source);
			quit = true;
		}

		if (b) {
			if (null == dest.getPlace()) {
				FirebaseCrashlytics.getInstance().c("zoomToPickupPoints: dest=" + dest);
				quit = true;
			} else if (null == dest.getPlace().getCoordinates()) {
				FirebaseCrashlytics.getInstance().c("zoomToPickupPoints: dest address=" + dest.getPlace() + " from dest=" + dest);
				quit = true;
			}
		}

		if (quit) {
			ApiClient.reportInvalidOrder();
		}

	}

	/**
	 * Handles response of ApiClient Polling.
	 *
	 * @param or OrderResponse
	 */
	final void handlePollResult(OrderResponse or) {
		DebugLog.debug("doWithOrderPolling");
		if (!m0()) {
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
		C1().runOnUiThread(() -> {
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
		// markerGroup keeps only the latest drawRoute result; a() is called on the previous group
		// before it is replaced.
		E1().post(() -> {
			if (markerGroup != null) markerGroup.a();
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
				AdvertResponse advertResponse = apiResponse.getElement(0, AdvertResponse.class);
				((ActivityMain) B()).saveAdvert(advertResponse);
			}
		}, this::handleError);
	}


	// --- Fragment ---

	@Override
	public void T0() {

		// advertTimer exists only where startAdvertPolling ran, hence the null check; it is
		// cancelled before the base teardown.
		if (advertTimer != null)
			advertTimer.cancel();
		super.T0();
	}

	@Override
	public void a1() {
		super.a1();
		startPollingCar();
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Only logged; state is rebuilt from FutureOrderHandler either way.
		if (savedInstanceState != null) {
			FirebaseCrashlytics.getInstance().c("tracking savedInstanceState is not null");
		}

		BaseActivity act = (ActivityMain) B();
		source = (Waypoint) act.obtainViewModel(FutureOrderHandler.class).getSource().d();
		dest = (Waypoint) act.obtainViewModel(FutureOrderHandler.class).getDestination().d();

		// A missing place or coordinates is logged and lastLatLng keeps its earlier value.
		try {
			lastLatLng = source.getPlace().getCoordinates().toLatLng();
		} catch (Exception e) {
			DebugLog.error(e, "position");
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
		map.j(5f);
		map.i(19f);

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
		int width = mapFragment.E1().getMeasuredWidth();
		int height = E1().getBottom() - Y().getDimensionPixelSize(R.dimen.bottomsheetPeekHeight);

		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(RouteUtils.getBounds(source.getPlace().getCoordinates().toLatLng(),
				or.getOrder().getCars()[0].getLocation().getPoint().toLatLng()), width, height, 50);
		map.f(update);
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
			FirebaseCrashlytics.getInstance().c("zoomToPickupPoints: source null");
			return;
		}

		// Move the camera to position
		CameraUpdate cu;
		if (dest == null) {
			logZoomChecks(false);
			// set position of source
			cu = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(source.getPlace().getCoordinates().toLatLng(), 12.0F));
		} else {
			// Source and destination
			logZoomChecks(true);
			LatLngBounds.Builder builder = LatLngBounds.builder();
			builder.include(source.getPlace().getCoordinates().toLatLng());
			builder.include(dest.getPlace().getCoordinates().toLatLng());
			LatLngBounds bounds = builder.build();
			// Both points are fitted with 50 px padding on every side.
			cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
		}
		map.f(cu);
	}


	void startAdvertPolling() {
		DebugLog.debug("startAdvertPolling");

		// Call at most once per fragment instance, since T0 cancels only the timer held in this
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
		((ActivityMain) B()).saveAdvert(null);
	}

}
