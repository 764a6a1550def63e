package com.zalvitor.taxidriver.orderapp.ui.fragment.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;
import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

/**
 * The splash screen, the start destination of the splash graph: with the location permission it
 * sends the start request and hands the reply to the activity, without it opens the permission
 * screen.
 */
public class FragmentSplash extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SplashScreenActivity activity = (SplashScreenActivity) requireActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.navigateToPermission();
            return;
        }
        ApiClient.login(response -> {
            storeLogin(response);
            activity.handleLoginResponse(response);
        }, activity::onRequestError);
    }

    /** Keeps what a login reply brings: the config, and the rider's profile when signed in. */
    public static void storeLogin(ApiResponse response) {
        App.setConfig(response.getData(0, Config.class));
        UserProfile user = response.getData(1, UserProfile.class);
        if (user != null)
            FeatureFlags.setCurrentUser(user);
    }
}
