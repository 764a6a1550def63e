/*
 * Collects a bank card's number, holder name, expiry and check digits, and keeps the confirm
 * button enabled only while all four pass validation. A click disables the button and calls
 * ApiClient.requestRegistration with a TokenRequestListener holding the entered values. That
 * listener re-enables the button and calls createToken with the returned credentials. createToken
 * sends the card to ApiClient.createCardToken, then either stores a masked CardEntity and notifies
 * the callback, or shows a toast chosen by HTTP status.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.orhanobut.logger.Logger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.enums.CardType;
import com.zalvitor.taxidriver.orderapp.data.response.CardRegistrationResponse;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.ui.view.ExpiryWatcher;
import com.zalvitor.taxidriver.orderapp.ui.view.CardNumberWatcher;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

// This class is all about adding a bank card
public class FragmentAddBankcard extends MainFragment {
    /**
     * Notified only after the tokenized card has been inserted into the local database.
     */
    private final CardAddedCallback callback;
    /**
     * Built in onCreate as an ExpiryWatcher and attached only to the expiry field.
     */
    private TextWatcher validationWatcher;

    private EditText cardNumberEdit;
    private EditText expiryEdit;
    private EditText checksumEdit;
    private EditText holderNameEdit;
    /**
     * Package-private so TokenRequestListener and TokenErrorListener can re-enable it when the
     * registration request ends.
     */
    View confirmButton;

    FragmentAddBankcard(CardAddedCallback callback) {
        this.callback = callback;
    }

    /**
     * Enables the confirm button only when every check passes: expiry parses, at least three check
     * digits, a non-empty holder name and a card number accepted by CardNumberWatcher. For example
     * "12" in the check field keeps the button off while "123" passes that check.
     */
    private void validateForm() {
        // Validate expiry
        boolean validExpiry = ExpiryWatcher.parse(expiryEdit.getText().toString()) != null;
        boolean validChecksum = checksumEdit.length() >= 3;
        boolean validHolderName = holderNameEdit.getText().length() > 0;
        boolean validCardNumber = CardNumberWatcher.isValid(cardNumberEdit.getText());
        MapUtils.setViewEnabled(confirmButton,
                validExpiry
                        && validChecksum
                        && validHolderName
                        && validCardNumber);
    }

    // Create token for payment
    final void createToken(
            CardRegistrationResponse response,
            String cardNumber,
            String holderName,
            String expiryMonth,
            String expiryYear,
            String cvc) throws JSONException {
        // requireNonNull throws if credentials is null; TokenRequestListener checks that case
        // before calling here.
        ApiClient.createCardToken(
            Objects.requireNonNull(response.credentials).key,
            response.credentials.id,
            cardNumber,
            holderName,
            expiryMonth,
            expiryYear,
            cvc,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject o) {
                    try {
                        // A missing key in the reply throws JSONException, which is only logged,
                        // so nothing is stored and the callback is not called.
                        JSONObject card = o.getJSONObject("card");
                        // Only the last four digits are kept, so "1234" is stored as
                        // "xxxx-xxxx-xxxx-1234"; expiry is rebuilt as month/year, the type is
                        // fixed to BANKCARD and the brand comes from the card's type field.
                        CardEntity cardEntity = new CardEntity(
                                o.getString("token"),
                                "xxxx-xxxx-xxxx-" + card.getString("last_4_digits"),
                                expiryMonth + "/" + expiryYear,
                                CardType.BANKCARD.name(),
                                card.getString("type"));
                        AppDatabase.getInstance(App.getInstance())
                                .cardDao().insert(cardEntity);
                        callback.onCardAdded();
                    } catch (JSONException ex) {
                        Logger.e(ex, "add sumup");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Drops the error once the host activity is gone or finishing, since getString
                    // needs an attached fragment.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Without a network response there is no HTTP status to report, so a generic
                    // retry message is shown.
                    if (error.networkResponse == null) {
                        Logger.e("createToken: networkResponse error");
                        activity.showToast(
                                getString(R.string.error_sumup_try_it));
                    } else {
                        final String nrData = new String(error.networkResponse.data);
                        Logger.e("createToken: nr data=" + nrData);
                        final int statusCode = error.networkResponse.statusCode;
                        String message;
                        // 400 and 409 have their own messages; any other status is formatted into
                        // error_sumup_other, so a 500 shows that text with "500".
                        switch (statusCode) {
                            case 400:
                                activity.showToastRes(R.string.error_sumup_400);
                                break;
                            case 409:
                                activity.showToastRes(R.string.error_sumup_409);
                                break;
                            default:
                                    message = getString(R.string.error_sumup_other,
                                            String.valueOf(statusCode));
                                activity.showToast(message);
                        }
                    }
                }
            });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validationWatcher = new ExpiryWatcher((a, b) -> validateForm());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_bankcard, null);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardNumberEdit = view.findViewById(R.id.edtCardNumber);
        holderNameEdit = view.findViewById(R.id.edtCardHolderName);
        expiryEdit = view.findViewById(R.id.edtCardExpiry);
        checksumEdit = view.findViewById(R.id.edtCardChecksum);
        confirmButton = view.findViewById(R.id.btnConfirm);


        // Shared by the check-digit and holder-name fields; only afterTextChanged does work,
        // revalidating the whole form.
        TextWatcher validationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateForm();
            }
        };
        checksumEdit.addTextChangedListener(validationWatcher);
        holderNameEdit.addTextChangedListener(validationWatcher);
        // this. selects the ExpiryWatcher field, not the local watcher declared above.
        expiryEdit.addTextChangedListener(this.validationWatcher);
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                validateForm();
            }
        });
        confirmButton.setOnClickListener(v -> {
            String cardNumber = CardNumberWatcher.getNumber(cardNumberEdit.getText());
            String holderName = holderNameEdit.getText().toString().trim();
            // Text before the first slash becomes the month and text after it the year, so the
            // expiry text must contain a slash or index [1] throws.
            String expiryMonth = expiryEdit.getText().toString().split("/")[0];
            String expiryYear = expiryEdit.getText().toString().split("/")[1];
            String checksum = checksumEdit.getText().toString();

            // Disabled so repeat clicks send no further registrations while this one is pending;
            // the two listeners turn it back on.
            confirmButton.setEnabled(false);
            ApiClient.requestRegistration(
                    new TokenRequestListener(this,
                            cardNumber,
                            holderName,
                            expiryMonth,
                            expiryYear,
                            checksum),
                    new TokenErrorListener(this)
            );
        });

        // Runs once at setup so the button matches the initial content; with an empty holder name
        // it starts disabled.
        validateForm();
    }

}
