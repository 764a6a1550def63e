package com.zalvitor.taxidriver.orderapp.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes a card number in groups of four digits, separated by spaces.
 */
public class CardNumberWatcher implements TextWatcher {

    /** The digits of the number, without the separators. */
    public static String getNumber(Editable s) {
        return s.toString().replaceAll("[^0-9]", "");
    }

    /** A card number has 13 to 19 digits; whether it is a real card is the card processor's check. */
    public static boolean isValid(Editable s) {
        int length = getNumber(s).length();
        return length >= 13 && length <= 19;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String formatted = getNumber(s).replaceAll("(\\d{4})(?=\\d)", "$1 ");
        if (!formatted.contentEquals(s))
            s.replace(0, s.length(), formatted);
    }
}
