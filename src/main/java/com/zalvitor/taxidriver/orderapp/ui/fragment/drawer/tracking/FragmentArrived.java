package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvitor.taxidriver.orderapp.model.OrderStatus;

public class FragmentArrived extends FragmentAllocated {


    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.ARRIVED;
    }

    /**
     * FragmentAllocated.x0 already calls clearAdvert, so both calls run, each passing null.
     */
    @Override
    public void x0(@Nullable Bundle bundle) {
        super.x0(bundle);
        clearAdvert();
    }
}
