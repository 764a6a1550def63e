/*
 * Screen for PAYMENT_REQUEST; handlePollResult returns early for this status, so polls redraw
 * neither route nor cars, and the new view asks ActivityMain to start payment.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;

public class FragmentPayment extends FragmentAllocated {


    @Override
    protected OrderStatus getTrackingStatus() {
        return OrderStatus.PAYMENT_REQUEST;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((ActivityMain) getActivity()).startPayment();
    }


}
