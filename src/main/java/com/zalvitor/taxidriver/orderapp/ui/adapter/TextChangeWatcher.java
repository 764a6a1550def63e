/*
 * Adapts TextWatcher into a single callback that reports each text change together with its
 * EditText, so one listener can serve several fields.
 */
package com.zalvitor.taxidriver.orderapp.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextChangeWatcher implements TextWatcher {
    private final EditText editText;
    private final TextChangeListener listener;

    public TextChangeWatcher(EditText editText, TextChangeListener listener) {
        this.editText= editText;
        this.listener= listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, before afterTextChanged, with the full current text rather than
        // only the changed span.
        listener.onInputChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface TextChangeListener{
        void onInputChanged(EditText editText, String input);
    }
}
