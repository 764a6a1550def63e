/*
 * Runs the pickup step of an order on a map: it follows the camera, asks the server for pickup
 * points near where the camera settles, and lets the user pick one from markers and a list before
 * going on. A user gesture resets the pickup to a bare R_START waypoint, and each idle camera
 * calls ApiClient.getPickupPoints. setPickupPoints turns the reply into markers and stores them,
 * together with the first point, in the PickupMapOrderStore view model. Its LiveData observers
 * then refill the list, move the camera, update the address text and pin, and enable the next
 * button. The next button's tag is shared state that marks camera moves made by the code, so the
 * next onCameraIdle is skipped instead of fetching again. Polling draws cars, fills in the arrival
 * time and, while the fake address view has no tag, zooms out so every car fits around the current
 * center.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.enums.CardType;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.data.response.AddressListResponse;
import com.zalvitor.taxidriver.orderapp.data.response.PollingResponse;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.AvatarViewModel;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.viewmodel.shared.OrderStateViewModel;
import com.zalvitor.taxidriver.orderapp.util.CarMarkerManager;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.orderapp.util.MarkerAnimation;
import com.zalvitor.taxidriver.orderapp.util.RecyclerItemClickListener;
import com.zalvitor.taxidriver.orderapp.fragment.TrackingFragment;
import com.zalvitor.taxidriver.orderapp.gson.element.CarItem;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.Place;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.model.db.SavedCard;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.adapter.PickupListAdapter;
import com.zalvitor.taxidriver.turul.orderapp.R;
import com.skyfishjy.library.RippleBackground;

import core.debug.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentPickup extends TrackingFragment implements GoogleMap.OnMarkerClickListener {
    /**
     * Waypoint type of the empty pickup created in onCameraMoveStarted when the user drags the
     * map.
     */
    private final static WaypointType startWaypointType = WaypointType.R_START;
    /**
     * Besides being the button, its tag serves as the "camera moved by code" flag: it is set to
     * true before moveCamera calls and cleared in onCameraIdle.
     */
    private TextView nextButton;
    private TextView fakeAddressText;
    private TextView addressText;
    private View centerPoint;
    /**
     * Read in animateAddressText; its duration hint delays the next address animation, and a
     * running one is cancelled before the new one starts.
     */
    MarkerAnimation addressAnimation;
    private RippleBackground rippleBackground;
    private View orderPinLayout;

    private RecyclerView pickupList;
    private TextView arriveText;
    private TextView paymentText;
    private TextView carTypeText;
    private TextView personText;

    @Override
    public void onCameraIdle() {
        super.onCameraIdle();
        // the camera was moved by the app itself, skip this one update
        if (Boolean.TRUE.equals(nextButton.getTag())) {
            nextButton.setTag(Boolean.FALSE);
            return;
        }
        // Fetches pickup points for the camera target recorded by the tracking base class; errors
        // go to handleError.
        ApiClient.getPickupPoints(lastLatLng, new Response.Listener<ApiResponse>() {
            // A field initializer runs when the listener is constructed, before the request goes
            // out, so it keeps the location that was asked for even if lastLatLng changes later.
            LatLng requestedLatLng = lastLatLng;

            @Override
            public void onResponse(ApiResponse response) {
                // When verifyRide returns true, the response is dropped without touching the
                // pickup points.
                if (verifyRide(response)) {
                    return;
                }
                try {
                    // the camera has moved on since the request was sent
                    if (!requestedLatLng.equals(map.getCameraPosition().target)) {
                        DebugLog.debug("Skip setPickupPoints");
                        return;
                    }
                    AddressListResponse addressListResponse = response.getData(0, AddressListResponse.class);
                    // The reply may arrive off the main thread, so the UI and view model changes
                    // are posted to it.
                    requireActivity().runOnUiThread(() -> setPickupPoints(addressListResponse));
                } catch (Exception e) {
                    // Any failure while parsing or applying the reply is only logged, so the
                    // screen keeps its previous points.
                    DebugLog.exception(e, "setAddress");
                }
            }
        }, this::handleError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pickup, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the stored order with its clone. requireNonNull throws if no order was stored
        // before this screen opens.
        Order order = Objects.requireNonNull(getMainViewModel().getOrder().getValue()).clone();
        getMainViewModel().setOrder(order);
        // Read before the fields below are reassigned. If this fragment instance already had a
        // view whose fake address carried a tag, the zoom-to-cars step in onPollingData already
        // ran, and the tag is copied onto the new view.
        boolean zoomed = fakeAddressText != null && fakeAddressText.getTag() != null;
        nextButton = view.findViewById(R.id.btnNext);
        addressText = view.findViewById(R.id.cvPinWindow).findViewById(R.id.tvAddressWithArrow);
        fakeAddressText = view.findViewById(R.id.tvFakeAddressWithArrow);
        centerPoint = view.findViewById(R.id.centerPoint);
        rippleBackground = view.findViewById(R.id.ripple);
        pickupList = view.findViewById(R.id.rvPickup);

        if (zoomed) {
            fakeAddressText.setTag("zoomed");
        }

        pickupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        pickupList.setHasFixedSize(true);
        // A row tap marks the row as selected and makes its waypoint the pickup, which sends it
        // through the source observers below.
        pickupList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), pickupList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PickupListAdapter adapter = (PickupListAdapter) pickupList.getAdapter();

                selectPickupItem(position);

                // The adapter item's tag is cast to a Waypoint, the object passed with the marker
                // to addMarker in createPickupMarker.
                getMainViewModel().setPickup((Waypoint) adapter.getItem(position).getTag());
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // Each new marker list stored by setPickupPoints rebuilds the list adapter.
        getMainViewModel().getMarkers().observe(getViewLifecycleOwner(), new Observer<ArrayList<Marker>>() {
            @Override
            public void onChanged(ArrayList<Marker> markers) {
                showPickupPoints(markers);
            }
        });

        // First source observer: it only moves the camera. Selectable points (P_VALID,
        // P_RESTRICTED) recenter the map, and other types or a null value leave it alone.
        getMainViewModel().getSource().observe(getViewLifecycleOwner(), new Observer<Waypoint>() {
            @Override
            public void onChanged(Waypoint waypoint) {
                if (waypoint == null) {
                    DebugLog.info("move skip due to null waypoint");
                    return;
                }

                DebugLog.info("point change: " + waypoint);
                switch (waypoint.getType()) {
                    case P_VALID:
                    case P_RESTRICTED:
                        if (map == null) {
                            DebugLog.warn("move skip due to uninitialized map");
                            break;
                        }
                        // Set before moving, so the onCameraIdle this move causes does not request
                        // pickup points for the point that was just chosen.
                        nextButton.setTag(true);
                        moveCamera(waypoint.getPlace().getCoordinates().toLatLng());
                        break;
                    default:
                        DebugLog.info("move skip due to waypoint type: " + waypoint.getTypeName());
                }
            }
        });

        final View tutorialOverlay = view.findViewById(R.id.tutorialOverlay);
        // On first launch, cards are copied from savedCardDao into an empty cardDao table, and the
        // tutorial is shown.
        if (FeatureFlags.isFirstLaunch()) {
            AppDatabase db = AppDatabase.getInstance(getActivity());
            // The copy runs only while the card table is empty, so rows already there are never
            // duplicated.
            if (db.cardDao().count() == 0) {
                for (SavedCard savedCard: db.savedCardDao().getAll()) {
                    db.cardDao().insert(new CardEntity(
                            savedCard.getToken(),
                            savedCard.getNumber(),
                            savedCard.getName(),
                            savedCard.isTaxiCard() ? CardType.TAXICARD.name() : CardType.BANKCARD.name(),
                            null
                    ));
                }
            }
            tutorialOverlay.setVisibility(View.VISIBLE);
            // The first press swaps tutorial step 1 for step 2. A press while step 2 is visible
            // closes the overlay.
            view.findViewById(R.id.btnGotIt).setOnClickListener(view1 -> {
                View step2layout = view.findViewById(R.id.rlTutorialStep2);
                if (step2layout.getVisibility() == View.GONE) {
                    view.findViewById(R.id.rlTutorialStep1).setVisibility(View.GONE);
                    step2layout.setVisibility(View.VISIBLE);
                    return;
                }

                tutorialOverlay.setVisibility(View.GONE);
            });
        }

        arriveText = view.findViewById(R.id.tvArrive);
        paymentText = view.findViewById(R.id.tvPayment);
        carTypeText = view.findViewById(R.id.tvCarType);
        personText = view.findViewById(R.id.tvPerson);
        ActivityMain mainActivity = (ActivityMain) getActivity();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen through ActivityMain.openPickupMap. updateNextButtonState
                // keeps the button disabled until a valid pickup and network are present.
                mainActivity.openPickupMap();
            }
        });

        orderPinLayout = view.findViewById(R.id.layoutOrderPin);
        orderPinLayout.setOnClickListener(v -> onOrderPinClicked());

        // Second source observer: it updates the address, pin and next button for each pickup
        // state.
        getMainViewModel().getSource().observe(getViewLifecycleOwner(), new Observer<Waypoint>() {
            @Override
            public void onChanged(Waypoint waypoint) {

                DebugLog.debug("waypoint change: " + String.valueOf(waypoint)
                    + " " + mainActivity.getSharedViewModel().getNetworkAvailable().getValue());

                // Network availability is read once here and passed to updateNextButtonState along
                // with the waypoint.
                Boolean buttonEnabled = mainActivity.getSharedViewModel().getNetworkAvailable().getValue();
                if (null == waypoint) {
                    DebugLog.warn("waypoint change: skip (point is null)");
                } else {
                    switch (waypoint.getType()) {
                        case P_VALID:
                        case P_RESTRICTED:
                            // The shortened address goes to both the fake and the real address
                            // views, so the widths used by animateAddressText match the text.
                            String shorterAddress = ActivityMain.getPickupAddress(waypoint);
                            fakeAddressText.setText(shorterAddress);
                            setOrderPinHidden(false);
                            animateAddressText(false);
                            addressText.setText(shorterAddress);
                            break;
                        // R_START is the empty pickup set during a drag. The list is cleared, the
                        // address animates and the center pin scales down to hidden while the map
                        // moves.
                        case R_START:
                            showPickupPoints(null);
                            animateAddressText(true);
                            setOrderPinHidden(false);
                            animatePinVisibility(true);
                            break;
                        // R_END hides progress, passes -1 (no row index) to clear the list
                        // selection, and hides the order pin.
                        case R_END:
                            ((ActivityMain) requireActivity()).hideProgress();
                            selectPickupItem(-1);
                            setOrderPinHidden(true);
                    }
                }
                updateNextButtonState(buttonEnabled, waypoint);
            }
        });

        view.findViewById(R.id.llOrderOption).setOnClickListener(view1 -> {
            // Order options stay blocked while the tutorial overlay is on screen.
            if (tutorialOverlay.getVisibility() != View.GONE) {
                return;
            }
            // Opens order options through ActivityMain.navigateWithParent, passing
            // R.id.nav_fragment_pickup_map as its third argument.
            mainActivity.navigateWithParent(R.id.nav_fragment_order_options, null, R.id.nav_fragment_pickup_map);
        });
        // Each order change refreshes the payment, car type, person and arrival labels.
        getMainViewModel().getOrder().observe(getViewLifecycleOwner(), this::setOrderOptions);
        ImageView imageView = view.findViewById(R.id.ivAvatar);

        mainActivity.obtainViewModel(AvatarViewModel.class).getAvatar().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap bitmap) {
                // Glide loads the avatar bitmap center-cropped into the avatar image view.
                Glide.with(imageView).load(bitmap).centerCrop().into(imageView);
            }
        });
        // Network changes enable or disable the pin and the next button, and may start car
        // polling.
        mainActivity.obtainViewModel(OrderStateViewModel.class)
                .getNetworkAvailable().observe(getViewLifecycleOwner(), this::updateNextButton
        );
    }

    private void animateAddressText(final boolean show) {
        View addressTextWithArrow = requireView().findViewById(R.id.tvAddressWithArrow);
        final View fakeAddressTextWithArrow = requireView().findViewById(R.id.tvFakeAddressWithArrow);

        // When a previous animation exists, the new one waits for that animation's duration hint.
        // The first call starts at once.
        long animationDelay = (addressAnimation == null) ? 0 : addressAnimation.computeDurationHint();

        addressTextWithArrow.postDelayed(() -> {
            if (null != addressAnimation) {
                addressAnimation.cancel();
            }

            // The second argument is 0 when show is true, otherwise the measured width of the fake
            // address view. The fake view is measured only after it has been laid out.
            MarkerAnimation anim = new MarkerAnimation(
                    addressTextWithArrow, show ? 0 : fakeAddressTextWithArrow.getMeasuredWidth()
            );

            anim.setDuration(300);
            anim.setAnimationListener(new PickupAnimationListener(this, anim));
            addressTextWithArrow.startAnimation(anim);
        }, animationDelay);
    }

    private void setOrderPinHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        // Posted to the UI thread because setPickupPoints and observers can reach this from
        // different call paths.
        requireActivity().runOnUiThread(() -> {
            orderPinLayout.setVisibility(visibility);
        });
    }

    private void updateNextButton(Boolean enabled) {
        // Polling starts only after the camera has a known position, so the first poll has a
        // location to use.
        if (this.lastLatLng != null && enabled) {
            startPollingCar();
        }
        orderPinLayout.setEnabled(enabled);
        // Rechecks the button against the current pickup, because network and pickup can change
        // separately.
        updateNextButtonState(enabled, getMainViewModel().getSource().getValue());
    }

    private void onOrderPinClicked() {
        ((ActivityMain) requireActivity()).openPointPicker(false, R.id.nav_fragment_pickup_map,
                addressText.getText().toString());
    }

    private void selectPickupItem(int position) {
        PickupListAdapter adapter = (PickupListAdapter) pickupList.getAdapter();
        adapter.setSelectedPosition(position);
    }

    private void updateNextButtonState(Boolean enabled, Waypoint waypoint) {
        // Enabled only when both are true, for example network on with a P_RESTRICTED pickup; a
        // null or R_START pickup keeps it disabled.
        MapUtils.setViewEnabled(nextButton, enabled && (waypoint != null &&
                (waypoint.getType() == WaypointType.P_VALID
             || waypoint.getType() == WaypointType.P_RESTRICTED)));
    }

    @SuppressLint("SimpleDateFormat")
    private void setOrderOptions(Order order) {
        DebugLog.debug("setOrderOption");
        // A null order, which LiveData can emit, leaves every label unchanged.
        if (null == order) {
            return;
        }
        if (order.getPaymentType() != null) {
            // Only ONBOARD and ONLINE change the payment label. Any other value keeps the previous
            // text.
            switch (order.getPaymentType()) {
                case "ONBOARD":
                    paymentText.setText(R.string.label_onboard);
                    break;
                case "ONLINE":
                    paymentText.setText(R.string.label_online);
                    break;
                default:
            }
        }

        carTypeText.setText(getCarTypeName(order.getCarClass()));
        personText.setText(getCarSizeCode(order.getCarClass()));

        // Scheduled orders get a fixed label. onPollingData skips the arrival-time update for
        // them, so the label is not overwritten.
        if (order.getScheduledTime() != null) {
            arriveText.setText(R.string.label_future_order);
        }
    }
    /**
     * Accepts null, as the R_START branch passes it, and hands it straight to the adapter.
     */
    private void showPickupPoints(List<Marker> markers) {
        PickupListAdapter adapter = new PickupListAdapter(markers);
        int markerCount = adapter.getItemCount();

        // Up to three rows use wrap_content. New params are built here so any earlier fixed height
        // is cleared.
        if (markerCount <= 3) {
            pickupList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        } else {
            // More than three rows cap the list at three row heights and let it scroll. With a 56
            // px row dimension, the height becomes 168 px.
            int heightPx = getResources().getDimensionPixelSize(R.dimen.list_item_height_with_padding) * 3;

            pickupList.getLayoutParams().height = heightPx;

            pickupList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on its first call, so the scroll to the top happens once per
                            // list refresh rather than on every layout.
                            pickupList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Set the scrolling position after the layout is done
                            pickupList.scrollToPosition(0);
                        }
                    }
            );
        }

        // A new adapter is set each time, so any previous selection is dropped.
        pickupList.setAdapter(adapter);
    }

    private void setPickupPoints(AddressListResponse addressListResponse) {

        ((ActivityMain) requireActivity()).hideProgress();
        // Car polling starts once pickup points have arrived for the settled camera position.
        startPollingCar();

        DebugLog.debug("setPickupPoints: " + (addressListResponse.getPoints().length == 1
                ? "one" : ("x " + addressListResponse.getPoints().length)));

        ArrayList<Marker> markers = new ArrayList<>();
        int n = 0;
        // Only P_RESTRICTED points get a marker. P_VALID points add none, and other types are
        // logged and skipped.
        for (Waypoint waypoint: addressListResponse.getPoints()) {
            switch (waypoint.getType()) {
                case P_VALID:
                    break;
                case P_RESTRICTED:
                    markers.add(createPickupMarker(waypoint));
                    break;
                default:
                    DebugLog.warn("unhandled pickup point:" + waypoint);
                    break;
            }
            // The first point in the reply becomes the pickup, whatever its type. An empty reply
            // leaves the pickup unchanged and stores an empty marker list.
            if (n == 0) {
                getMainViewModel().setPickup(waypoint);
            }
            n++;
        }
        // Brings the center pin back, which restarts the ripple after the scale-in finishes.
        animatePinVisibility(false);
        getMainViewModel().setMarkers(markers);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A car marker tap passes the car's id to the activity's ignoreStrings.
        if (marker.getTag() instanceof CarItem) {
            activity.ignoreStrings(String.valueOf(((CarItem) marker.getTag()).getId()));
            return true;
        } else if (marker.getTag() instanceof Waypoint) {
        }
        // Returning true consumes every marker click, so the map's default reaction to a marker
        // tap does not occur.
        return true;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        super.onCameraMoveStarted(reason);
        // 1: the camera was moved by a user gesture
        if (reason == 1) {
            Waypoint waypoint = createWaypoint(startWaypointType);
            // The R_START pickup sets off the hide branch in the source observer while the user
            // drags.
            getMainViewModel().setPickup(waypoint);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        final ActivityMain activity = (ActivityMain) getActivity();

        // With no pickup yet, the camera is positioned by live location when GPS is on, or else by
        // the last stored location if there is one. With a pickup already set, only the ripple
        // restarts.
        if (getMainViewModel().getSource().getValue() == null) {
            if (getBaseActivity().checkGpsEnabled()) {
                requestLocationUpdates();
            } else {
                DebugLog.info("skip getting last known location due to disabled GPS");

                if (App.getInstance().getLastLocation() != null) {
                    moveCamera(App.getInstance().getLastLocation().toLatLng());
                }
            }
        } else {
            rippleBackground.startRippleAnimation();
        }

        // Registered after the map is ready because map is null before this callback.
        map.setOnMarkerClickListener(this);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onPollingData(PollingResponse orderStatus) {
        // Cars are redrawn on every poll, before any zoom is done.
        drawCars(orderStatus.getCars());
        // getValue() is dereferenced directly, so this path expects an order to be stored, as
        // onViewCreated does.
        if (getMainViewModel().getOrder().getValue().getScheduledTime() == null) {
            MapUtils.setArrivalTime(arriveText, orderStatus);
        }

        // A null tag means the map has not yet been zoomed to show the cars.
        if (fakeAddressText.getTag() == null) {
            if (orderStatus.hasCars()) {
                LatLngBounds carBounds = CarMarkerManager.buildBounds(orderStatus.getCars()).build();
                // Marks the coming move as code-driven, so its onCameraIdle does not refetch
                // pickup points.
                nextButton.setTag(true);
                LatLng center = map.getCameraPosition().target;
                // Distances from the center to the far edges of the car bounds. For a center at
                // latitude 47.50 and cars between 47.48 and 47.53, latSpan is max(0.02, 0.03) =
                // 0.03.
                double latSpan = Math.max(Math.abs(carBounds.southwest.latitude - center.latitude), Math.abs(carBounds.northeast.latitude - center.latitude));
                double lngSpan = Math.max(Math.abs(carBounds.southwest.longitude - center.longitude), Math.abs(carBounds.northeast.longitude - center.longitude));

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                // Mirroring the spans around the center gives bounds centered on the current
                // target (47.47 to 53 in the example), so the camera zooms without moving the
                // pickup point.
                LatLng boundsNE = new LatLng(center.latitude + latSpan, center.longitude + lngSpan);
                LatLng boundsSW = new LatLng(center.latitude - latSpan, center.longitude - lngSpan);
                boundsBuilder.include(center);
                boundsBuilder.include(boundsNE);
                boundsBuilder.include(boundsSW);
                DebugLog.debug("movecam");
                // Padding 0 fits the bounds to the map edges exactly.
                map.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(), 0
                    )
                );
                // The tag blocks further automatic zooms and, through onViewCreated, carries over
                // to a recreated view.
                fakeAddressText.setTag("zoomed");
            }
        }
    }

    private Waypoint createWaypoint(WaypointType startWaypointType) {
        // A new empty Place, so the waypoint carries a type but no address or coordinates.
        return new Waypoint(startWaypointType, new Place());
    }

    private Marker createPickupMarker(Waypoint waypoint) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(MapUtils.getMarkerIcon(R.drawable.ic_pickup));
        markerOptions.visible(true);
        // Centered on the point, with the info window anchored slightly above center.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.infoWindowAnchor(0.5f, 0.2f);

        markerOptions.position(waypoint.getPlace().getCoordinates().toLatLng());
        // addMarker receives the waypoint as well as the options.
        return addMarker(markerOptions, waypoint);
    }

    private void animatePinVisibility(boolean hide) {
        ScaleAnimation animation;

        if (hide) {
            // Scales the pin from full size to nothing about its own center, and the ripple stops
            // at once rather than waiting for the animation.
            animation = new ScaleAnimation(
                     1.0f, 0.0f,
                     1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            rippleBackground.stopRippleAnimation();
        } else {
            animation = new ScaleAnimation(
                      0.0f, 1.0f,
                    0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation can end after the fragment is detached, so the ripple restarts
                    // only while it is still added.
                    if (isAdded()) {
                        rippleBackground.startRippleAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }

        animation.setDuration(400);
        // Keeps the final scale, so a hidden pin stays invisible after the animation instead of
        // snapping back.
        animation.setFillAfter(true);

        centerPoint.startAnimation(animation);
    }

    private PickupMapOrderStore getMainViewModel() {
        // Fetched through the hosting ActivityMain on each call. requireActivity throws if the
        // fragment is detached.
        return (((ActivityMain) requireActivity()).obtainViewModel(PickupMapOrderStore.class));
    }
}
