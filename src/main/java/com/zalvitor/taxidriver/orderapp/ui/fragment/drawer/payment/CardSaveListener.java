package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import com.orhanobut.logger.Logger;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.EcardSaveResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.EcardResult;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;

import java.util.Objects;

// Class About card saving response
// All Card save results work here
class CardSaveListener implements Response.Listener<ApiResponse> {
    final FragmentAddEcard fragment;

    CardSaveListener(FragmentAddEcard fragment) {
        this.fragment = fragment;
    }

// Card save results
    @Override
    // When watching card saving
    public void onResponse(ApiResponse r) {
        // When verifyRide returns true the response is left unread and no card is stored.
        if (fragment.verifyRide(r)) return;
// Response from server
        final EcardResult response = Objects.requireNonNull(r.getData(0, EcardSaveResponse.class)).result;
        // PENDING is handled the same as FAILED. Only SUCCESS writes a card and refreshes the
        // navigation's card list.
        switch (response.getStatus()) {
            case PENDING:
            case FAILED: // We didn't manage to save the card
                    Logger.e("error. Type=" + response.getStatus());
                break;
            case SUCCESS: // When we have a successfully stored card
                CardEntity card = new CardEntity(
                        response.getCard().token,
                        response.getCard().number,
                        response.getCard().expiry,
                        response.getCard().type,
                        null
                );
                // The card is inserted before refreshCards, so the refreshed list can already
                // contain it.
                AppDatabase.getInstance(fragment.getActivity())
                        .cardDao().insert(card);
                ((ActivityMain) fragment.requireActivity())
                        .navigation
                        .refreshCards();
                break;
            default:
                // Any other status ends here, and the raw status text goes to Logger.e.
                Logger.e("unknown type: " + response.getRawStatus());
        }

    }
}
