package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.k;

/**
 * Passes the error to handleVolleyError, then re-enables the view only if the activity is not
 * finishing.
 */
class MainErrorListener implements k.a_2 {
    final ActivityMain activity;
    final View view;

    MainErrorListener(ActivityMain activity, View view){
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void a(VolleyError error) {
        activity.handleVolleyError(error);
        if (!activity.isFinishing())
            view.setEnabled(true);
    }
}
