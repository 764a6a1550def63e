package com.zalvitor.taxidriver.orderapp.fragment;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup.FragmentOrder;

/**
 * A Volley listener that hands each ApiResponse to handlePollingAction on the fragment reached through
 * outer.outer.
 */
class ForwardingListener implements Response.Listener<ApiResponse> {
    ForwardingListener(FragmentOrder.OrderHandler outer) {
        // outer is not checked, so a null owner fails on the first response.
        this.outer = outer;
    }

    final FragmentOrder.OrderHandler outer;

    @Override
    public void onResponse(ApiResponse response) {
        // forwards to the fragment that encloses the owner
        outer.outer.handlePollingAction(response);
    }
}
