package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class OrderErrorListener implements Response.ErrorListener {
    final FragmentOrder order;

    OrderErrorListener(FragmentOrder order1) {
        order = order1;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is dropped unless isAdded() is true. Only then is the confirm button enabled
        // again and the error passed on.
        if (order.isAdded()) {
            order.confirmButton.setEnabled(true);
            order.handleError(error);
        }
    }
}
