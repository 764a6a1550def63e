package com.zalvitor.taxidriver.orderapp.util;

import android.view.View;
import android.widget.TextView;

import com.zalvitor.taxidriver.orderapp.gson.element.Duration;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Locale;

/**
 * Helpers for the map screens and their panels.
 */
public class MapUtils {
    /**
     * A disabled view is dimmed, so its state shows.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Shows a duration in whole minutes, "~5 min"; nothing when there is none.
     */
    public static void setDuration(View view, Duration duration) {
        TextView textView = (TextView) view;
        textView.setText(duration == null ? "" : String.format(Locale.getDefault(), "~%d %s",
                duration.getSeconds() / 60, view.getContext().getString(R.string.label_minute_short)));
    }
}
