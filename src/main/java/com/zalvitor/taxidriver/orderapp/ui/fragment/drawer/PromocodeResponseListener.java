/*
 * Handles the redeem reply for FragmentPromocode. A failed status shows the error text and a red
 * input line, while success hides the keyboard from the clicked view and reloads the promo code
 * list through the fragment.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer;

import android.graphics.Color;
import android.view.View;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.util.ActivityUtils;

class PromocodeResponseListener implements Response.Listener<ApiResponse> {
    final FragmentPromocode promocode;
    final View anchorView;

    PromocodeResponseListener(FragmentPromocode promocode, View anchorView) {
        this.promocode = promocode;
        this.anchorView = anchorView;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (promocode.verifyRide(response)) {
            return;
        }

        if (!response.getStatus().isSuccess()) {
            promocode.errorView.setVisibility(View.VISIBLE);
            promocode.codeInput.setLineColor(Color.RED);

            return;
        }

        ActivityUtils.hideKeyboard(anchorView);

        promocode.submitPromocode();
    }
}
