/*
 * Tracking screen for the ALLOCATED status that clears the advert stored in ActivityMain once the
 * activity is created; subclasses inherit both behaviours.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;

public class FragmentAllocated extends FragmentTracking {


    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        clearAdvert();
    }

    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.ALLOCATED;
    }


}
