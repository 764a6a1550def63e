package com.zalvitor.taxidriver.orderapp.ui.fragment.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The splash screen, the start destination of the splash graph.
 */
public class FragmentSplash extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }
}
