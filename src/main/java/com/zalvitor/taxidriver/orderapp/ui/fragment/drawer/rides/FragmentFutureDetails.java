/*
 * Shows a planned ride, an Order2 passed serialized under key_data. Payment, the first two
 * addresses, price and time fill text views, and the ride and recipe sections are hidden. Once the
 * map fragment is ready, it gets markers, a zoom to the route and the route line.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.Order2;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentFutureDetails extends MainFragment implements OnMapReadyCallback {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ride_details, null);
    }

    /**
     * Reads the ride from the arguments on each call, so onMapReady fetches it three times. The
     * arguments must hold the key.
     */
    private Order2 getRide() {
        return (Order2) getArguments().getSerializable(getString(R.string.key_data));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Order2 ride = getRide();

        TextView tvRideTime = view.findViewById(R.id.tvRideTime);
        TextView tvCarType = view.findViewById(R.id.tvCarType);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvSource = view.findViewById(R.id.tvSource);
        TextView tvDest = view.findViewById(R.id.tvDest);
        TextView tvPayment = view.findViewById(R.id.tvPayment);

        tvPayment.setText(FormatUtils.formatPayment(requireActivity(), ride.details.getPaymentType()));
        // The first waypoint is the source and must exist. The destination is set only when a
        // second one exists, and further waypoints are not shown in the text fields.
        tvSource.setText(ride.route.getWaypoints()[0].getPlace().getAddress().getText());
        if (ride.route.getWaypoints().length > 1)
            tvDest.setText(ride.route.getWaypoints()[1].getPlace().getAddress().getText());
        // The ride and recipe sections of the shared details layout are hidden for a future ride.
        view.findViewById(R.id.llRide).setVisibility(View.GONE);
        view.findViewById(R.id.llRecipe).setVisibility(View.GONE);
        tvPrice.setText(FormatUtils.formatPrice(ride.price));
        tvRideTime.setText(FormatUtils.formatDate(ride.details.getDate()));
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapDetail)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Markers come from all waypoints, not only the two shown in the text fields.
        MapUtils.addMarkers(googleMap, getRide().route.getWaypoints());
        zoomToRoute(googleMap, getRide().route, 25);
        drawRoute(googleMap, getRide().route.getPolyline());
    }
}
