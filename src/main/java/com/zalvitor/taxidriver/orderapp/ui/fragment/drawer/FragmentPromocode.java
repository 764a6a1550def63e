/*
 * Shows the user's promo codes and lets them redeem an eight-character code. The list is first
 * filled from a PromoCode array passed in the fragment arguments. Submit is enabled only for
 * exactly eight characters while the network is available. Pressing it sends the code with a
 * PromocodeResponseListener, which on success hides the keyboard and calls submitPromocode to
 * fetch and show the refreshed list. Editing the code hides the error text and resets the line
 * colour.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.mukesh.OtpView;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.PromocodeResponse;
import com.zalvitor.taxidriver.orderapp.viewmodel.shared.OrderStateViewModel;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.PromoCode;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.adapter.PromoCodeAdapter;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentPromocode extends MainFragment {
    private RecyclerView promocodeList;
    /**
     * Package-private so PromocodeResponseListener can turn the input line red.
     */
    OtpView codeInput;
    private View submitButton;
    /**
     * Package-private; PromocodeResponseListener shows it on a failed redeem, and it is hidden
     * again on the next edit.
     */
    View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promocode, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        promocodeList = (RecyclerView) view.findViewById(R.id.recycler_view);
        submitButton = view.findViewById(R.id.btnSubmit);
        codeInput = (OtpView)  view.findViewById(R.id.otpviewPromocode);
        errorView = view.findViewById(R.id.tvCodeError);

        promocodeList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The arguments are expected to hold a PromoCode array under the key_data string.
        showPromocodes((PromoCode[]) getArguments().getSerializable(getString(R.string.key_data)));

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, so an earlier failure indicator clears as soon as the
                // user edits.
                errorView.setVisibility(View.INVISIBLE);
                codeInput.setLineColor(Color.LTGRAY);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton(null);
            }
        });

        OrderStateViewModel orderState = ((ActivityMain)getActivity()).obtainViewModel(OrderStateViewModel.class);
        orderState.getNetworkAvailable().observe(getViewLifecycleOwner(), (v) ->updateSubmitButton(v));

        // The clicked view is passed on as the anchor used to hide the keyboard after a successful
        // redeem.
        submitButton.setOnClickListener((e) -> ApiClient.redeemPromocode(codeInput.getText().toString(),
                new PromocodeResponseListener(this, e), this::handleError));
    }

    /**
     * The parameter is ignored: the text watcher passes null, the observer passes the new value,
     * and both read the LiveData instead. For example, 7 characters keeps Submit disabled, while 8
     * enables it when the network is available.
     */
    private void updateSubmitButton(Boolean v) {
        Boolean enabled = codeInput.getText().length() == 8;

        enabled = enabled && ((ActivityMain)getActivity()).obtainViewModel(OrderStateViewModel.class).getNetworkAvailable().getValue();

        MapUtils.setViewEnabled(submitButton, enabled);
    }

    /**
     * Fetches the promo code list with a progress indicator and replaces the adapter with the
     * result; PromocodeResponseListener calls it after a successful redeem.
     */
    final void submitPromocode() {
        mainActivity.showProgress();

        ApiClient.fetchPromoCodes(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (verifyRide(response)) {
                    return;
                }

                mainActivity.hideProgress();

                if (!response.isValid()) {
                    return;
                }

                // A failed status only turns the input line red; no error text is shown here.
                if (!response.getStatus().isSuccess()) {
                    codeInput.setLineColor(Color.RED);
                    return;
                }

                PromocodeResponse promoCodeResponse = response.getData(0, PromocodeResponse.class);

                showPromocodes(promoCodeResponse.promoCodes);
            }
        }, this::handleError);
    }

    private void showPromocodes(PromoCode[] promoCodes) {
        promocodeList.setAdapter(new PromoCodeAdapter(promoCodes));
    }
}
