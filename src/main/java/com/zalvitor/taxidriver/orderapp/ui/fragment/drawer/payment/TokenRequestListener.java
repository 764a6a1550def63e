/*
 * Receives the registration reply for a card entered in FragmentAddBankcard, holding the entered
 * values until credentials arrive, then passes them to createToken.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import com.orhanobut.logger.Logger;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.CardRegistrationResponse;
import com.zalvitor.taxidriver.turul.orderapp.R;

class TokenRequestListener implements Response.Listener<ApiResponse> {
    final FragmentAddBankcard fragment;
    final String cardNumber;
    final String holderName;
    final String expiryMonth;
    final String expiryYear;
    final String checksum;

    TokenRequestListener(
            FragmentAddBankcard fragment,
            String cardNumber,
            String holderName,
            String expiryMonth,
            String expiryYear,
            String checksum) {
        this.fragment = fragment;
        this.cardNumber = cardNumber;
        this.holderName = holderName;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.checksum = checksum;
    }

    @Override
    public void onResponse(ApiResponse response) {
        // When verifyRide returns true the method stops here, before the confirm button is
        // re-enabled.
        if (fragment.verifyRide(response)) return;
        fragment.confirmButton.setEnabled(true);
        CardRegistrationResponse registerResponse = response.getData(0, CardRegistrationResponse.class);
        try {
            // A reply without credentials shows error_sumup_other filled with "null" instead of
            // calling createToken.
            if (registerResponse.credentials == null) {
                String msg = fragment.getString(R.string.error_sumup_other, "null");
                fragment.activity.showToast(msg);
                return;
            }
            fragment.createToken(registerResponse, cardNumber, holderName, expiryMonth, expiryYear, checksum);
        } catch (Exception e) {
            Logger.e(e, "");
            fragment.activity.showToast(fragment.getString(R.string.error_sumup_other, e.getMessage()));
        }
    }
}
