/*
 * Handles a failed registration request by re-enabling the confirm button and showing
 * error_sumup_other filled with "reg".
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitor.taxidriver.turul.orderapp.R;

class TokenErrorListener implements Response.ErrorListener {
    final FragmentAddBankcard fragment;

    TokenErrorListener(FragmentAddBankcard fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Re-enabled first so the user can retry.
        fragment.confirmButton.setEnabled(true);
        String msg = fragment.getString(R.string.error_sumup_other, "reg");
        fragment.activity.showToast(msg);
    }
}
