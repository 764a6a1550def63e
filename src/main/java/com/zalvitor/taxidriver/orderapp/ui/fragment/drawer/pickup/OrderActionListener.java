/*
 * Handles a successful order request for FragmentOrder. The confirm button is enabled again, and
 * unless verifyRide claims the response, the next screen depends on whether the order came from
 * the pickup map.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import com.orhanobut.logger.Logger;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

class OrderActionListener implements Response.Listener<ApiResponse> {
    final FragmentOrder order;

    OrderActionListener(FragmentOrder order1) {
        order = order1;
    }

    @Override
    public void onResponse(ApiResponse response) {
        order.confirmButton.setEnabled(true);
        if (!order.verifyRide(response)) {
            ActivityMain main = (ActivityMain) order.getActivity();
            if (order.isPickupMapParent()) {
                // Only the first response's action is read. START_POLLING switches to tracking
                // with null arguments, SHOW_PREORDERS navigates to the pickup screen and then to
                // the rides list, and any other action is reported and logged.
                switch (response.getFirstResponse().getAction()) {
                    case START_POLLING:
                        order.switchTracking(null, null);
                        break;
                    case SHOW_PREORDERS:
                        main.navController.navigate(R.id.action_to_pickup);
                        main.navigateToRides();
                        break;
                    default:
                        order.getBaseActivity().ignoreStrings("Unhandled ACTION: " + response.getFirstResponse().getActionName());
                        Logger.e("action: " + response.getFirstResponse().getAction());
                        break;
                }
            } else {
                main.navController.navigate(R.id.action_order_to_rides);
            }
        }
    }
}
