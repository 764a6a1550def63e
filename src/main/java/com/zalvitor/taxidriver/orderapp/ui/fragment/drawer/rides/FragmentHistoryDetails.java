/*
 * Fills the shared ride-details layout from a HistoryRide and, once the map is ready, styles it
 * and draws the ride. onViewCreated and onMapReady each fetch the ride anew through getRide.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.HistoryRide;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.Locale;

/**
 * Details of a past ride, passed as a serialized HistoryRide under key_data, with driver, car,
 * distance and a complaint button.
 */
public class FragmentHistoryDetails extends MainFragment implements OnMapReadyCallback {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride_details, null);
    }

    /**
     * The arguments must be set and must hold key_data. The cast fails if another type was stored
     * there.
     */
    private HistoryRide getRide() {
        return (HistoryRide) getArguments().getSerializable(getString(R.string.key_data));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HistoryRide ride = getRide();

        TextView tvRideTime = view.findViewById(R.id.tvRideTime);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvSource = view.findViewById(R.id.tvSource);
        TextView tvDest = view.findViewById(R.id.tvDest);
        ImageView ivCar = view.findViewById(R.id.ivCar);
        ImageView ivDriver = view.findViewById(R.id.ivDriver);
        TextView tvCar = view.findViewById(R.id.tvCar);
        TextView tvPlate = view.findViewById(R.id.tvPlate);
        TextView tvDriverName = view.findViewById(R.id.tvDriverName);
        TextView tvRating = view.findViewById(R.id.tvRating);
        TextView tvDistance = view.findViewById(R.id.tvDistance);
        TextView tvTotal = view.findViewById(R.id.tvTotal);

        // The complaint button calls sendSupportEmail with the label_issue text.
        view.findViewById(R.id.btnComplain).setOnClickListener((View v) -> sendSupportEmail(getString(R.string.label_issue)));

        tvDistance.setText(ride.route.getDistance().getText());
        // The first waypoint must exist. The destination shows only when there is a second one.
        tvSource.setText(ride.route.getWaypoints()[0].getPlace().getAddress().getText());
        if (ride.route.getWaypoints().length > 1)
            tvDest.setText(ride.route.getWaypoints()[1].getPlace().getAddress().getText());
        // The rlCarInfo block is hidden, while the car and driver fields below are still filled.
        view.findViewById(R.id.rlCarInfo).setVisibility(View.GONE);
        // Total and price show the same value from ride.price.
        tvTotal.setText(FormatUtils.formatPrice(ride.price));
        tvPrice.setText(FormatUtils.formatPrice(ride.price));
        tvRideTime.setText(FormatUtils.formatDate(ride.date));
        // Glide loads the car photo cropped to a circle and the driver photo uncropped. driverInfo
        // and its car and driver must be non-null here.
        Glide.with(ivCar).load(ride.driverInfo.car.photo).circleCrop().into(ivCar);
        tvCar.setText(ride.driverInfo.car.model);
        tvPlate.setText(ride.driverInfo.car.plate);
        Glide.with(ivDriver).load(ride.driverInfo.driver.photo).into(ivDriver);
        tvDriverName.setText(ride.driverInfo.driver.name);
        // The rating gets one decimal in the device locale, e.g. 4.75 becomes 4.8, or 4,8 in a
        // locale with a decimal comma.
        tvRating.setText(String.format(Locale.getDefault(), "%.1f", ride.driverInfo.driver.rating));

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapDetail)).getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The map is styled from MapUtils before the markers, the zoom and the route line are
        // added.
        googleMap.setMapStyle(MapUtils.getMapStyle(getActivity()));
        MapUtils.addMarkers(googleMap, getRide().route.getWaypoints());
        zoomToRoute(googleMap, getRide().route, 25);
        drawRoute(googleMap, getRide().route.getPolyline());
    }
}
