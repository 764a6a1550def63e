/*
 * Base for fragments hosted by ActivityMain. onCreate caches the host in mainActivity, and
 * onViewCreated applies the window insets margin to each view, passing false only for
 * FragmentPickupPoint.
 */
package com.zalvitor.taxidriver.orderapp.fragment;

import android.os.Bundle;
import android.view.View;

import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup.FragmentPickupPoint;

public class MainFragment extends BaseFragment {
    protected ActivityMain mainActivity;

    public MainFragment() {
        getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity= getMainActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //apply window margin on fragments
        ActivityMain.applyInsetsMargin(view, !(this instanceof FragmentPickupPoint));
    }

    public ActivityMain getMainActivity() {
        // The cast throws ClassCastException outside ActivityMain and gives null while detached.
        return (ActivityMain) super.getActivity();
    }
}
