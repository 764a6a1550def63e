/*
 * Reuses FragmentAllocated for the ARRIVED status, so each poll sends ARRIVED to switchTracking
 * and handlePollResult still redraws the car route.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;

public class FragmentArrived extends FragmentAllocated {


    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.ARRIVED;
    }

    /**
     * FragmentAllocated.onActivityCreated already calls clearAdvert, so both calls run, each passing null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        clearAdvert();
    }
}
