package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import core.debug.log.DebugLog;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;

import java.util.Objects;

/**
 * Callback handling the responses of the order polling.
 */
class PollingCallback implements Response.Listener<OrderResponse> {

	final PollingTask pollingTask;

	PollingCallback(PollingTask pollingTask) {
		this.pollingTask = pollingTask;

	}

	@Override
	public void onResponse(OrderResponse orderResponse) {
		// The count rises before the isAdded() check, so responses that are dropped still count.
		DebugLog.debug("polling proc #" + pollingTask.pollCount);
		pollingTask.pollCount++;
		if (!pollingTask.tracking.isAdded()) {
			return;
		}
		pollingTask.tracking.handlePollResult(orderResponse);
		// Searching shows only the stored source, or the order's waypoints when source is null;
		// other statuses draw all waypoints.
		if (pollingTask.tracking instanceof FragmentSearching) {
			MapUtils.drawSearchMarkers(pollingTask.tracking.map, pollingTask.tracking.source == null ? Objects.requireNonNull(orderResponse.getOrder()).getWaypoints() : new Waypoint[] {(pollingTask.tracking.source)});
		} else {
			MapUtils.addMarkers(pollingTask.tracking.map, Objects.requireNonNull(orderResponse.getOrder()).getWaypoints());
		}
	}

}
