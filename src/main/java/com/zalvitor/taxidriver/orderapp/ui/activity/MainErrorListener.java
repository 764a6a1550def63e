package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.Response;

/**
 * Passes the error to onRequestError, then re-enables the view only if the activity is not
 * finishing.
 */
class MainErrorListener implements Response.ErrorListener {
    final ActivityMain activity;
    final View view;

    MainErrorListener(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.onRequestError(error);
        if (!activity.isFinishing())
            view.setEnabled(true);
    }
}
