/*
 * Collects first name, surname and e-mail into input fields inherited from SignUpFragment, and
 * re-checks isFormValid after every edit to enable or disable submit. Submitting builds a
 * ProfileRequest from these fields plus the phone and settings already in FeatureFlags, and
 * ApiClient.updateProfile sends it. On a successful reply, the returned profile replaces the
 * stored user before ActivityMain starts and this activity finishes.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.fragment.SignUpFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileRequest;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileSettings;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityCommonSigninAndProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The new rider's profile: first name, surname and e-mail.
 * Submit is enabled while the form is valid; once the profile is stored, the main screen opens.
 */
public class FragmentCreateProfile extends SignUpFragment implements TextWatcher {
    /**
     * Kept in a field so the TextWatcher callbacks can toggle it.
     */
    private View submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = view.findViewById(R.id.edtFirstName);
        lastNameInput = view.findViewById(R.id.edtSurName);
        emailInput = view.findViewById(R.id.edtEmail);
        submit = view.findViewById(R.id.btnSubmit);

        // All three fields share this fragment as their watcher, so an edit in any of them re-runs
        // the validity check.
        nameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        // Set once here so the button starts in the right state before any edit.
        submit.setEnabled(isFormValid());
        submit.setOnClickListener(v -> submit());
        view.findViewById(R.id.tvTerms).setOnClickListener(v -> ((ActivityCommonSigninAndProfile) requireActivity())
                .openHelpTerm(FragmentSignin.terms(requireContext())));
    }

    private void submit() {
        // The phone comes from FeatureFlags, where SMS verification stored it. The notification
        // and e-mail settings default to false when they were never stored.
        ProfileRequest request = new ProfileRequest(nameInput.getText().toString(), lastNameInput.getText().toString(),
                emailInput.getText().toString(), FeatureFlags.getPhone(), null,
                new ProfileSettings(FeatureFlags.isNotificationEnabled(), FeatureFlags.isEmailEnabled()));
        ApiClient.updateProfile(request, response -> {
            // If verifyRide handles the reply or the reply reports failure, the user stays on this
            // screen.
            if (verifyRide(response) || !response.getStatus().isSuccess())
                return;
            FeatureFlags.setCurrentUser(response.getData(0, UserProfile.class));
            startActivity(new Intent(requireActivity(), ActivityMain.class));
            // Finishing removes the sign-in activity, so pressing back on the main screen does not
            // return here.
            requireActivity().finish();
        }, this::handleError);
    }

    @Override
    public void afterTextChanged(Editable s) {
        submit.setEnabled(isFormValid());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
