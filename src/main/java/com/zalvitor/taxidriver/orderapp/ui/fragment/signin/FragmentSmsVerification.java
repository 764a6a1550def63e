/*
 * Sends the stored phone and the typed code to ApiClient.verifySmsCode. On a successful reply it
 * keeps the phone and the login data, then routes by the first response's action. START opens
 * ActivityMain and finishes this activity, GET_USER_DATA moves to the create-profile screen, and
 * any other action leaves the user here.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityCommonSigninAndProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.fragment.splash.FragmentSplash;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Checks the SMS code sent to the phone number under key_data. The reply is a login's: a known
 * rider goes to the main screen, a new one to create profile.
 */
public class FragmentSmsVerification extends BaseFragment {
    private String phone;
    private EditText smsCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sms_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set by FragmentSignin; requireArguments throws if the screen was opened without
        // arguments.
        phone = requireArguments().getString(getString(R.string.key_data));
        smsCode = view.findViewById(R.id.edtSmsCode);
        view.findViewById(R.id.btnVerify).setOnClickListener(v ->
                ApiClient.verifySmsCode(phone, smsCode.getText().toString(), this::onVerified, this::handleError));
    }

    private void onVerified(ApiResponse response) {
        if (verifyRide(response) || !response.getStatus().isSuccess())
            return;
        // Stored before routing because the create-profile screen reads the phone from
        // FeatureFlags for its request.
        FeatureFlags.setPhone(phone);
        // Reuses the splash screen's handling, so the config and any returned profile are kept the
        // same way as at startup.
        FragmentSplash.storeLogin(response);
        if (response.getFirstResponse().getAction() == PollAction.START) {
            startActivity(new Intent(requireActivity(), ActivityMain.class));
            requireActivity().finish();
        } else if (response.getFirstResponse().getAction() == PollAction.GET_USER_DATA) {
            ((ActivityCommonSigninAndProfile) requireActivity()).navigateToCreateProfile();
        }
    }
}
