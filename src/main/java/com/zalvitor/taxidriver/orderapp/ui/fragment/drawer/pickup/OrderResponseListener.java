/*
 * Passes every response it receives to handlePollingAction on the FragmentOrder held by the
 * handler's outer field, adding no checks of its own.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

class OrderResponseListener implements Response.Listener<ApiResponse> {
    final FragmentOrder.OrderHandler handler;

    OrderResponseListener(FragmentOrder.OrderHandler handler1) {
        handler = handler1;
    }

    @Override
    public void onResponse(ApiResponse response) {
        handler.outer.handlePollingAction(response);
    }
}
