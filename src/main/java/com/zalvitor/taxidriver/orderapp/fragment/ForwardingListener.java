package com.zalvitor.taxidriver.orderapp.fragment;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

/**
 * A Volley listener that hands each ApiResponse to handleVerify on the fragment reached through
 * outer.outer.
 */
class ForwardingListener implements Response.Listener<ApiResponse> {
    ForwardingListener(OrderFragment.OrderOwner outer) {
        // outer is not checked, so a null owner fails on the first response.
        this.outer = outer;
    }

    final OrderFragment.OrderOwner outer;

    @Override
    public void onResponse(ApiResponse response) {
        // forwards to the fragment that encloses the owner
        outer.outer.handleVerify(response);
    }
}
