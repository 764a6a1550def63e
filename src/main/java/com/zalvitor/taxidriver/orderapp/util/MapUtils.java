package com.zalvitor.taxidriver.orderapp.util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.zalvitor.taxidriver.orderapp.gson.element.Duration;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.io.ByteArrayOutputStream;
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

    /**
     * As setViewEnabled, and an enabled view takes the colour as its background tint.
     */
    public static void setButtonEnabled(View view, boolean enabled, @ColorRes int color) {
        setViewEnabled(view, enabled);
        ViewCompat.setBackgroundTintList(view, enabled ? ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), color)) : null);
    }

    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The bitmap as a PNG.
     */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream;
    }
}
