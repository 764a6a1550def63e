package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * A help entry's title (key_title) and text (the GsonDescription under key_data); also the terms
 * page of the sign-in screens, so any BaseActivity may host it.
 */
public class FragmentDescription extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GsonDescription entry = (GsonDescription) getArguments().getSerializable(getString(R.string.key_data));
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getArguments().getString(getString(R.string.key_title)));
        ((TextView) view.findViewById(R.id.tvText)).setText(entry.text);
    }
}
