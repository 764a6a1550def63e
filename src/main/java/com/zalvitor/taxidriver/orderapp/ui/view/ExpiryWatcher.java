package com.zalvitor.taxidriver.orderapp.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Writes a card's expiry as MM/YY (the "/" goes in after the month) and tells the listener of each
 * change.
 */
public class ExpiryWatcher implements TextWatcher {
    public interface Listener {
        void onExpiryChanged(Editable text, boolean valid);
    }

    private final Listener listener;

    public ExpiryWatcher(Listener listener) {
        this.listener = listener;
    }

    /** The month and the two-digit year of MM/YY, or null when the text is no such date. */
    public static int[] parse(String text) {
        if (!text.matches("\\d\\d/\\d\\d"))
            return null;
        int month = Integer.parseInt(text.substring(0, 2));
        return month < 1 || month > 12 ? null : new int[]{month, Integer.parseInt(text.substring(3))};
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 2 && s.charAt(2) != '/')
            s.insert(2, "/");
        listener.onExpiryChanged(s, parse(s.toString()) != null);
    }
}
