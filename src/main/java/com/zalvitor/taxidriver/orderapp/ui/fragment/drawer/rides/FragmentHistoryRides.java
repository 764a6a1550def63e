/*
 * Lists past rides in a RecyclerView through HistoryRideAdapter. With arguments it fetches the
 * history itself via ApiClient.getRides. Without them it shows whatever array setRides stored
 * before its view was created, as FragmentRides does.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.ui.adapter.HistoryRideAdapter;
import com.zalvitor.taxidriver.orderapp.fragment.BaseFragment;
import com.zalvitor.taxidriver.orderapp.model.response.RideHistoryResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.HistoryRide;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentHistoryRides extends BaseFragment {
    private HistoryRideAdapter adapter;
    private HistoryRide[] rides;

    /**
     * A response claimed by verifyRide is dropped. Otherwise the history array is stored through
     * setRides and the same field is handed to the adapter.
     */
    private void loadRides() {
        ApiClient.getRides(new Response.Listener<ApiResponse>() {
                        @Override
                        public void onResponse(ApiResponse response) {
                            if (verifyRide(response))
                                return;
                            RideHistoryResponse rides = response.getData(0, RideHistoryResponse.class);
                            setRides(rides.data.history);
                            adapter.setRides(FragmentHistoryRides.this.rides);
                        }
                    },
                this::handleError);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rides_future, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When getArguments() returns non-null, margins follow the insets, the spacer is shown and rides are
        // fetched. Otherwise only rides set from outside are shown.
        if (getArguments() != null)
            ActivityMain.applyInsetsMargin(view, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The host must be ActivityMain, since the adapter is built with it.
        adapter = new HistoryRideAdapter((ActivityMain) getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // rides may still be null here when neither setRides nor a fetch has run yet.
        adapter.setRides(rides);
        // The empty-state view is hidden in both modes, even for an empty list.
        view.findViewById(R.id.layoutEmpty).setVisibility(View.GONE);
        if (getArguments() != null) {
            view.findViewById(R.id.space).setVisibility(View.VISIBLE);
            loadRides();
        }
    }

    /**
     * Only stores the array. The adapter sees it at the next onViewCreated or after a fetch, so a
     * call made after the view exists does not change the list by itself.
     */
    public void setRides(HistoryRide[] rides) {
        this.rides = rides;
    }
}
