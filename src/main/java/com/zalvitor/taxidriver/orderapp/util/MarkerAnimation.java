/*
 * Animates a view's layout width, setting a new width and requesting layout on every animation
 * frame.
 */
package com.zalvitor.taxidriver.orderapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Widens or narrows a view from its current width to a target width.
 */
public class MarkerAnimation extends Animation {
    private final View view;
    private final int startWidth;
    private final int targetWidth;

    public MarkerAnimation(View view, int targetWidth) {
        this.view = view;
        this.targetWidth = targetWidth;
        // The width is read once here, so the view must already be laid out or the animation
        // starts from 0.
        startWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step between the two widths, e.g. start 100, target 300, interpolated time 0.25
        // gives 150.
        view.getLayoutParams().width = Math.round(startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
