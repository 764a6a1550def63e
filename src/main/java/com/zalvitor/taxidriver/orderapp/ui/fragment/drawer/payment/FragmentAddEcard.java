/*
 * Sends the typed e-card number to ApiClient.saveEcard. A CardSaveListener bound to this fragment
 * takes the reply, and the inherited handleError takes any error.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Stores an e-card by its number; CardSaveListener keeps the stored card and goes back to the
 * payment methods.
 */
public class FragmentAddEcard extends MainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ecard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText numberEdit = view.findViewById(R.id.edtEcardNumber);
        // The number is read when the button is tapped and sent exactly as typed, with no trimming
        // or digit filtering; each tap makes a fresh listener.
        view.findViewById(R.id.btnSave).setOnClickListener(v ->
                ApiClient.saveEcard(numberEdit.getText().toString(), new CardSaveListener(this), this::handleError));
    }
}
