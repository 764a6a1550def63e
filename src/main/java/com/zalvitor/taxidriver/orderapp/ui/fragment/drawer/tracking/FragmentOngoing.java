/*
 * Tracks an ONGOING order like FragmentAllocated, and on each resume restarts advert polling every
 * 10 seconds, which onPause cancels.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;

public class FragmentOngoing extends FragmentAllocated {

    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.ONGOING;
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdvertPolling();
    }



}
