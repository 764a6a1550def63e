package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

/**
 * Passes the response and its view to ActivityMain.onPaymentResponse and does nothing else.
 */
class MainResponseListener implements Response.Listener<ApiResponse> {
    final ActivityMain activity;
    final View view;

    MainResponseListener(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onResponse(ApiResponse response) {
        activity.onPaymentResponse(view, response);
    }
}
