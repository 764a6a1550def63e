/*
 * Holds an ActivityMain and a view kept at request time, so that when the Volley response arrives
 * it is handed to onPaymentResponse together with that same view.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

/**
 * Behaves the same as MainResponseListener: passes the response and view to
 * onPaymentResponse.
 */
class MainResponseListenerAlt implements Response.Listener<ApiResponse> {
    final ActivityMain activity;
    final View view;

    MainResponseListenerAlt(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onResponse(ApiResponse response) {
        activity.onPaymentResponse(view, response);
    }
}
