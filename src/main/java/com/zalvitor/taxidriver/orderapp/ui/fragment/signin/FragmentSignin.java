/*
 * Loads the country list each time the view is created, preselects the calling code of the device
 * locale's country, and lets the user replace it through ActivityPhoneNumbers. On Next, the shown
 * code plus the digits of the typed number goes to ApiClient.requestSmsCode. A successful reply
 * passes that phone string under key_data to the SMS verification screen. terms() builds the
 * description that both sign-in screens open from their terms link.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.data.country.CountryInfo;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityCommonSigninAndProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityPhoneNumbers;
import com.zalvitor.taxidriver.orderapp.util.CountryCodeLoader;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Locale;

/**
 * The sign-in start: the phone number after a country code (the device's country, or the first
 * listed; picked in ActivityPhoneNumbers, whose result code is the calling code), then an SMS code
 * is asked for it.
 */
public class FragmentSignin extends BaseFragment {
    /**
     * Matches the country picker's result in onActivityResult.
     */
    private static final int REQUEST_COUNTRY = 1;

    private final CountryCodeLoader countries = new CountryCodeLoader();
    private TextView countryCode;
    private EditText phoneNumber;

    /** The terms of use, shown by the help term screen. */
    static GsonDescription terms(Context context) {
        GsonDescription terms = new GsonDescription();
        terms.title = context.getString(R.string.label_terms);
        terms.text = context.getString(R.string.text_terms);
        return terms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActivityCommonSigninAndProfile activity = (ActivityCommonSigninAndProfile) requireActivity();
        countries.load(activity, "countries");
        countryCode = view.findViewById(R.id.tvCountryCode);
        phoneNumber = view.findViewById(R.id.edtPhoneNumber);

        CountryInfo country = countries.findCountry(Locale.getDefault().getCountry());
        // When the locale's country is not in the list, the first listed country is used, so the
        // list must not be empty.
        countryCode.setText("+" + (country != null ? country : countries.getCountries().get(0)).getPhoneCode());
        countryCode.setOnClickListener(v -> startActivityForResult(new Intent(activity, ActivityPhoneNumbers.class)
                .putExtra("list", countries.getSortedCountries()), REQUEST_COUNTRY));
        view.findViewById(R.id.tvTerms).setOnClickListener(v -> activity.openHelpTerm(terms(activity)));
        view.findViewById(R.id.btnNext).setOnClickListener(v -> requestSmsCode());
    }

    private void requestSmsCode() {
        // Only digits are kept from the typed part, and the code keeps its plus sign: code "+44"
        // and typed "12-34 56" give "+44123456".
        String phone = countryCode.getText().toString() + phoneNumber.getText().toString().replaceAll("[^0-9]", "");
        ApiClient.requestSmsCode(phone, response -> {
            // If verifyRide handles the reply or the reply reports failure, the screen does not
            // move on.
            if (verifyRide(response) || !response.getStatus().isSuccess())
                return;
            Bundle bundle = new Bundle();
            // FragmentSmsVerification reads the phone back under this same key.
            bundle.putString(getString(R.string.key_data), phone);
            ((ActivityCommonSigninAndProfile) requireActivity()).navigateToSmsVerification(bundle);
        }, this::handleError);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK (-1) is shown as the calling code; for example, 49
        // gives "+49".
        if (requestCode == REQUEST_COUNTRY && resultCode != Activity.RESULT_OK)
            countryCode.setText("+" + resultCode);
    }
}
