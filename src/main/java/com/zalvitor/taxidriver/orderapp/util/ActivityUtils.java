package com.zalvitor.taxidriver.orderapp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard helpers for screens.
 */
public class ActivityUtils {
    /**
     * Lets go of the keyboard that a leaving screen may have open.
     */
    public static void release(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null)
            hideKeyboard(activity.getCurrentFocus());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
