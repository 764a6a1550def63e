package com.zalvitor.taxidriver.orderapp.presentation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The app's languages: items are the language codes (language_codes), rows show their names
 * (languages, in the same order).
 */
public class LanguageAdapter extends ArrayAdapter<String> {
    public LanguageAdapter(Context context) {
        super(context, R.layout.view_language, context.getResources().getStringArray(R.array.language_codes));
    }

    /** The position of the language code, the first language's when the code is not listed. */
    public int findPosition(String language) {
        return Math.max(getPosition(language), 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    private View showName(View row, int position) {
        ((TextView) row).setText(getContext().getResources().getStringArray(R.array.languages)[position]);
        return row;
    }
}
