/*
 * Lets the user find an address by typing and pick it as either the pickup or the dropoff point,
 * as the key_dropoff argument decides. Text of three or more characters is sent to
 * ApiClient.searchAddress after a 500 ms pause, and showResults puts the returned points into the
 * AddressAdapter behind the list. Tapping a row, or the skip button with a null point, calls
 * selectAddress. It stores the point in PickupMapOrderStore or PreorderStore and then navigates
 * according to the caller menu id.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;
import com.orhanobut.logger.Logger;

import com.android.volley.Response;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.ui.adapter.AddressAdapter;
import com.zalvitor.taxidriver.orderapp.fragment.MainFragment;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PreorderStore;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.data.response.AddressListResponse;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.view.ClearableEditText;
import com.zalvitor.taxidriver.turul.orderapp.R;

public class FragmentPickupPoint extends MainFragment {
    private AddressAdapter adapter;
    private ListView addressList;
    private ClearableEditText addressInput;

    /**
     * Reads the mode from the arguments on every call. The arguments must be set, and a missing
     * key gives false, so the screen then acts as the pickup picker.
     */
    private boolean isDropoff() {
        return getArguments().getBoolean(getString(R.string.key_dropoff));
    }

    /**
     * The waypoint is null when the skip button is used and is stored as is. Nothing happens when
     * the host activity is not ActivityMain.
     */
    private void selectAddress(Waypoint waypoint) {
        addressInput.clearFocus();
        addressInput.requestLayout();

        if (getActivity() instanceof ActivityMain) {
            ActivityMain main = (ActivityMain) getActivity();
            if (isDropoff()) {
                // Orders opened from the pickup map write to PickupMapOrderStore; all
                // others write to PreorderStore.
                if (isPickupMapParent())
                    main.obtainViewModel(PickupMapOrderStore.class).setDropoff(waypoint);
                else
                    main.obtainViewModel(PreorderStore.class).setDropoff(waypoint);
                // When the dropoff was chosen from somewhere other than the order screen, the
                // order screen is opened with the parent menu id both in its arguments and as its
                // parent. When the order screen itself asked, popping returns to it.
                if (getCallerMenuId() != R.id.nav_fragment_order) {
                    Bundle args = new Bundle();
                    args.putInt(getString(R.string.key_parent_menu), getParentMenuId());
                    main.navigateWithParent(R.id.nav_fragment_order, args, getParentMenuId());
                } else {
                    main.navController.popBackStack();
                }
            } else {
                if (isPickupMapParent())
                    main.obtainViewModel(PickupMapOrderStore.class).setPickup(waypoint);
                else
                    main.obtainViewModel(PreorderStore.class).setPickup(waypoint);
                // A pickup chosen for the order screen or the pickup map returns there by popping.
                // From any other caller the flow goes on to openPointPicker with true, the parent
                // menu id and an empty string.
                int caller = getCallerMenuId();
                if (caller == R.id.nav_fragment_order || caller == R.id.nav_fragment_pickup_map) {
                    main.navController.popBackStack();
                } else {
                    main.openPointPicker(true, getParentMenuId(), "");
                }
            }
        }
    }

    private void showResults(ApiResponse response) {
        Logger.d("setList");
        // A response claimed by verifyRide leaves the list unchanged.
        if (verifyRide(response))
            return;
        // Any exception while reading the first data item as AddressListResponse, or while handing
        // its points to the adapter, empties the list instead of leaving earlier results shown.
        try {
            AddressListResponse places = response.getData(0, AddressListResponse.class);
            adapter.setItems(places.getPoints());
        } catch (Exception e) {
            Logger.e(e, "setList");
            adapter.clearItems();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pois, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View nullButton = view.findViewById(R.id.tvButtonSkip);
        // The skip button appears only in dropoff mode, and only when App reports that a
        // destination is not required. Its click selects a null point.
        nullButton.setVisibility(isDropoff() && !App.getInstance().isDestinationRequired() ? View.VISIBLE : View.GONE);
        nullButton.setOnClickListener(view1 -> selectAddress(null));
        addressInput = view.findViewById(R.id.cedAddress);
        addressList = view.findViewById(R.id.lvAddresses);
        adapter = new AddressAdapter(requireActivity());
        addressList.setAdapter(adapter);
        String data;
        // Text from key_data pre-fills the field. When it is non-empty the clear icon is shown and
        // the cursor is placed after its end, e.g. at 9 for a nine-character address.
        data = getArguments().getString(getString(R.string.key_data), null);
        addressInput.setText(data);
        if (!TextUtils.isEmpty(data)) {
            addressInput.setClearIconVisible(true);
            addressInput.setSelection(data.length());
        }
        ImageView pin = view.findViewById(R.id.ivMarker);
        // Dropoff mode shows a rectangle marker, pickup mode a circle.
        if (isDropoff()) {
            pin.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_marker_rectangle));
        } else {
            pin.setImageDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_marker_circle));
        }
        // The clear icon's listener empties the result list.
        addressInput.setListener(() -> adapter.clearItems());
        // The watcher is added after the setText above, so pre-filled text starts no search until
        // the user edits it.
        addressInput.addTextChangedListener(new TextWatcher() {
            private Runnable pendingSearch;
            // Created on the thread running onViewCreated, so delayed searches are posted back to
            // that thread's looper.
            private Handler handler = new Handler();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Typing abcd quickly schedules a search for abc, then the d replaces it, so only
                // abcd is searched. Text of two characters or fewer cancels any pending search and
                // empties the list.
                if (editable.length() > 2) {
                    // debounce: only the last input within 500 ms triggers a search
                    handler.removeCallbacks(pendingSearch);
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            // Errors from the request go to the fragment's handleError.
                            ApiClient.searchAddress(editable.toString(), new Response.Listener<ApiResponse>() {
                                @Override
                                public void onResponse(ApiResponse response) {
                                    if (!verifyRide(response))
                                        showResults(response);
                                }
                            }, FragmentPickupPoint.this::handleError);
                        }
                    };
                    handler.postDelayed(pendingSearch, 500);
                } else {
                    handler.removeCallbacks(pendingSearch);
                    adapter.clearItems();
                }
            }
        });
        // Rows are cast to Waypoint, so the adapter's items must be Waypoint objects.
        addressList.setOnItemClickListener((adapterView, view1, i, l) -> selectAddress((Waypoint) addressList.getItemAtPosition(i)));
        // The list starts empty until a search returns.
        adapter.clearItems();
    }
}
