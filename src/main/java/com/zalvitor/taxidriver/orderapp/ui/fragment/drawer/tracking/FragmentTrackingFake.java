/*
 * Map screen that frames the source and destination taken from PickupMapOrderStore and asks for
 * the order status whenever the camera becomes idle. Of the returned statuses only UNKNOWN is
 * acted on, by logging its name; others fall through. onMapReady reads the fields set in
 * onViewCreated, so if it ran first both would still be null.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.debug.log.DebugLog;

import com.android.volley.Response;
import com.google.android.gms.maps.GoogleMap;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.BaseActivity;
import com.zalvitor.taxidriver.orderapp.fragment.MapBaseFragment;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;

/**
 * Frames the planned source and destination from PickupMapOrderStore; as it does not extend
 * FragmentTracking, handlePollResult and advert polling do not apply.
 */
public class FragmentTrackingFake extends MapBaseFragment {

	private Waypoint source;
	private Waypoint dest;

	@Override
	public void onCameraIdle() {
		super.onCameraIdle();
		ApiClient.getOrderStatus(new Response.Listener<ApiResponse>() {
			@Override
			public void onResponse(ApiResponse response) {
				// When verifyRide returns true the response is not examined.
				if (verifyRide(response)) {
					return;
				}
				OrderResponse or = response.getData(0, OrderResponse.class);
				// getOrder() is not null-checked here, unlike in FragmentTracking.
				switch (or.getOrder().getStatus()) {

					case UNKNOWN:
						DebugLog.warn("unknown status: " + or.getOrder().getStatusName());
						break;
				}
			}
		}, this::handleError);
	}

	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The cast requires ActivityMain; either waypoint may be null if the store holds none, and
		// it is then passed on to zoomToBounds unchanged.
		BaseActivity act = (ActivityMain) getActivity();
		source = act.obtainViewModel(PickupMapOrderStore.class).getSource().getValue();
		dest = act.obtainViewModel(PickupMapOrderStore.class).getDestination().getValue();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		applyMapPadding();
		// Gestures are turned off so the user cannot move the camera away from the framed points.
		map.getUiSettings().setAllGesturesEnabled(false);
		zoomToBounds(map, source, dest, 50);
	}

}
