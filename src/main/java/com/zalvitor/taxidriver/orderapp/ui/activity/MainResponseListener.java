package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.k;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

/**
 * Passes the response and its view to ActivityMain.onCancelResponseEnable and does nothing else.
 */
class MainResponseListener implements k.b_2<ApiResponse> {
    final ActivityMain activity;
    final View view;

    MainResponseListener(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void l(ApiResponse object) {
        activity.onCancelResponseEnable(view, object);
    }
}
