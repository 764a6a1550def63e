/*
 * Shows rides in two tabs, future and history. onViewCreated creates both child fragments and
 * starts one getRides request. Its response gives the future orders to FragmentRidesFuture and the
 * history to FragmentHistoryRides, and only then sets the pager adapter, so the tabs stay empty
 * until the data is in place.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.google.android.material.tabs.TabLayout;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.orderapp.model.response.RideHistoryResponse;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentRides extends BaseFragment {
    private ViewPager viewPager;
    private FragmentRidesFuture futureRidesFragment;
    private FragmentHistoryRides historyFragment;

    /**
     * A response claimed by verifyRide leaves the pager without an adapter.
     */
    private void loadRides() {
        ApiClient.getRides(new Response.Listener<ApiResponse>() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (verifyRide(response))
                                return;
                            RideHistoryResponse rides = response.getData(0, RideHistoryResponse.class);
                            futureRidesFragment.setOrders(rides.data.future);
                            historyFragment.setRides(rides.data.history);
                            // The adapter is set after both setters, so each child already holds
                            // its data when its view is created.
                            viewPager.setAdapter(new RidesPagerAdapter(getChildFragmentManager()));
                        }
                    },
                this::handleError);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rides, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The children get no arguments, so FragmentHistoryRides shows the history passed here
        // instead of fetching it again.
        futureRidesFragment = new FragmentRidesFuture();
        historyFragment = new FragmentHistoryRides();
        loadRides();
    }

    public class RidesPagerAdapter extends FragmentStatePagerAdapter {
        RidesPagerAdapter(@NonNull FragmentManager fm) {
            // With this behavior only the current page reaches the resumed state; other pages stop
            // at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 is the future tab and 1 the history tab. getCount of 2 keeps the pager to
            // these, and any other position throws.
            switch (position) {
                case 0:
                    return futureRidesFragment;
                case 1:
                    return historyFragment;
                default:
                    throw new RuntimeException("unknown tab fragment for #" + position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same 0 and 1 order as getItem.
            switch (position) {
                case 0:
                    return getString(R.string.label_future_rides);
                case 1:
                    return getString(R.string.label_history);
                default:
                    throw new RuntimeException("unknown tab title for #" + position);
            }
        }
    }
}
