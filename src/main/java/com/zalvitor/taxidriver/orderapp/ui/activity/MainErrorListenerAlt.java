/*
 * Volley error listener tied to ActivityMain and one view. It forwards each error to
 * onRequestError, which shows a toast, then re-enables the view unless the activity is finishing.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.Response;

class MainErrorListenerAlt implements Response.ErrorListener {
    final ActivityMain activity;
    final View view;

    MainErrorListenerAlt(ActivityMain activity, View view){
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
