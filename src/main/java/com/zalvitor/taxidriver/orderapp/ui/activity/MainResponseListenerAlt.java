package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.k;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;

/**
 * Behaves the same as MainResponseListener: passes the response and view to
 * onCancelResponseEnable.
 */
class MainResponseListenerAlt implements k.b_2<ApiResponse> {
    final ActivityMain activity;
    final View view;

    MainResponseListenerAlt(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void l(ApiResponse object) {
        activity.onCancelResponseEnable(view, object);
    }
}
