/*
 * Shows a button that requests fine and coarse location together. Whatever the user answers, the
 * result callback hands control back to SplashScreenActivity's splash destination, which checks
 * the fine-location permission again.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.splash;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * Asks for the location permission, then goes back to the splash screen, which asks again while
 * it is refused.
 */
public class FragmentPermission extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The result callback does not check request code 1.
        view.findViewById(R.id.btnAllow).setOnClickListener(v -> requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1));
    }

    /**
     * Grant results are ignored here; the splash screen's own permission check decides what comes
     * next.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ((SplashScreenActivity) requireActivity()).navigateToSplash();
    }
}
