/*
 * Keeps FragmentPickup.addressAnimation set to the given MarkerAnimation while it runs. The field
 * is set when the animation starts and reset to null when it ends, so through this listener
 * non-null means still running; repeats are ignored.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import android.view.animation.Animation;

import com.zalvitor.taxidriver.orderapp.util.MarkerAnimation;

class PickupAnimationListener implements Animation.AnimationListener {
    final FragmentPickup pickup;
    final MarkerAnimation animation;

    PickupAnimationListener(FragmentPickup pickup1, MarkerAnimation animation1) {
        pickup = pickup1;
        animation = animation1;
    }

    @Override
    public void onAnimationStart(Animation animation1) {
        pickup.addressAnimation = this.animation;
    }

    @Override
    public void onAnimationEnd(Animation animation1) {
        pickup.addressAnimation = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation1) {
    }
}
