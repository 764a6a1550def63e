/*
 * Hosts the rider's main screen: a navigation drawer and toolbar wired to a NavController, plus
 * three overlay panels (the polling bottom sheet, the payment panel and the info panel) whose
 * visibility setBottomSheetState switches. Order progress arrives through OrderViewModel's
 * LiveData, and each change hides the panels, opens the rating screen, or refills the polling
 * sheet with car, driver, route, times and price. A separate advert LiveData fills the sheet's
 * advert block. Drawer items and the public helpers start ApiClient requests, show the progress
 * overlay, and navigate with Bundle arguments keyed by string resources. onCreate must build the
 * binding and the NavController before setupNavigation runs, because every listener installed
 * there reads both.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import androidx.core.view.ViewCompat;

import app.ui.main.binding.ActivityMainBinding;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.enums.SheetState;
import com.zalvitor.taxidriver.orderapp.data.response.AdvertResponse;
import com.zalvitor.taxidriver.orderapp.data.response.HelpResponse;
import com.zalvitor.taxidriver.orderapp.data.response.PromocodeResponse;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.AvatarViewModel;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PreorderStore;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.OrderViewModel;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.orderapp.util.MapUtils;
import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderBase;
import com.zalvitor.taxidriver.orderapp.gson.element.AdvertItem;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.Order2;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderDetails;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.gson.element.HistoryRide;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Implements the drawer's item listener itself, so menu taps land in onNavigationItemSelected
 * rather than in NavigationUI's default handling.
 */
public class ActivityMain extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in onCreate's first-launch branch. When the activity is recreated with saved
     * state, this stays null while the activity finishes, which is why the progress helpers and
     * onStart check isFinishing first.
     */
    public ActivityMainBinding binding;
    /**
     * Obtained from the nav host fragment right after the binding is set, and used by every
     * navigation helper here and by MainNavigator.
     */
    public NavController navController;
    /**
     * As an inner instance it reads this activity's navController at call time, so it is usable
     * only after onCreate has set that field.
     */
    public final MainNavigator navigation = new MainNavigator();

    /**
     * Moves between the main screen's destinations for the screens it hosts.
     */
    public class MainNavigator {
        /**
         * Same as resetToPickup: clears the stored pickup and goes back to the pickup screen.
         */
        public void reset() {
            resetToPickup();
        }

        public void navigateTo(int destinationId) {
            navController.navigate(destinationId);
        }

        /**
         * Back to the payment methods, which read the stored cards again.
         */
        public void refreshCards() {
            // Pops every destination above the payment-methods screen but keeps that screen
            // itself, because inclusive is false. If that screen is not on the back stack, nothing
            // is popped.
            navController.popBackStack(R.id.nav_fragment_add_payment, false);
        }

        /**
         * The order options are confirmed: back to the screen that opened them.
         */
        public void submit() {
            // Pops exactly one destination and passes no result back.
            navController.popBackStack();
        }

        /**
         * The profile is saved: back to the screen that opened it.
         */
        public void refresh() {
            navController.popBackStack();
        }
    }

    /**
     * Handles the answer to a payment accept or reject request for the button that sent it. When
     * checkResponse returns true, the method stops and the button stays disabled. Otherwise the
     * button is enabled again, and only a successful status hides the payment panel, so a failed
     * answer leaves the panel up for another attempt.
     */
    final void onPaymentResponse(View view, ApiResponse response) {
        if (checkResponse(response)) {
            return;
        }
        view.setEnabled(true);
        if (response.getStatus().isSuccess()) {
            setViewVisible(binding.paymentPanel, false);
        }
    }

    /**
     * Static entry point for a new avatar. It stores the bitmap in the activity-scoped
     * AvatarViewModel, and the observer registered in setupNavigation then loads it into the
     * drawer header.
     */
    public static void updateAvatar(ActivityMain main, Bitmap bitmap) {
        ViewModelProviders.of(main).get(AvatarViewModel.class).setAvatar(bitmap);
    }

    /**
     * Installs the expand/collapse arrow behaviour once per sheet view. The sheet last set up is
     * kept as the container's tag, so repeated POLLING updates for the same view skip this block:
     * they neither reset the sheet to collapsed nor add a second callback.
     */
    private void setupBottomSheet(final View sheet) {
        if (binding.bottomSheet.getTag() != sheet) {
            binding.bottomSheet.setTag(sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(binding.bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // One-element array so the anonymous callback can update the last settled state; it
            // starts collapsed to match the state set just above.
            final int[] lastState = {BottomSheetBehavior.STATE_COLLAPSED};
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // The arrow flips 180 degrees only on a real change between settled states.
                    // Example: collapsed, dragging, settling, expanded rotates once. Expanded,
                    // dragging, expanded rotates zero times, because lastState already holds
                    // expanded and intermediate states match neither branch.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED && newState != lastState[0]) {
                        lastState[0] = BottomSheetBehavior.STATE_EXPANDED;
                        sheet.findViewById(R.id.ivTop).animate().rotationXBy(180).start();
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED && newState != lastState[0]) {
                        lastState[0] = BottomSheetBehavior.STATE_COLLAPSED;
                        sheet.findViewById(R.id.ivTop).animate().rotationXBy(180).start();
                    }
                }
            });
        }
    }

    /**
     * Hidden means GONE, so the view also gives up its layout space; setVisibility is called only
     * when the state actually changes.
     */
    private void setViewVisible(View view, boolean visible) {
        int visibility = view.getVisibility();
        int needState = visible ? View.VISIBLE : View.GONE;
        if (visibility != needState) {
            view.setVisibility(needState);
        }
    }

    /**
     * Turns window insets into margins: the top margin takes the top system window inset and, when
     * applyBottom is set, the bottom margin takes the bottom one. The insets are consumed so child
     * views do not apply them again, and requestApplyInsets asks for a dispatch now rather than at
     * the next one.
     */
    public static void applyInsetsMargin(final View view, final boolean applyBottom) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            layoutParams.topMargin = insets.getSystemWindowInsetTop();
            if (applyBottom) {
                layoutParams.bottomMargin = insets.getSystemWindowInsetBottom();
            }
            return insets.consumeSystemWindowInsets();
        });
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Wires the toolbar, drawer and NavController, then registers the LiveData observers that
     * drive the panels. It reads binding and navController, so it must run after both are set, and
     * App.getConfig() must be non-null or requireNonNull throws.
     */
    private void setupNavigation() {
        setSupportActionBar(binding.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        binding.drawerLayout.addDrawerListener(toggle);
        // The payment menu item is shown only when the config lists at least one payment method; a
        // null array and an empty array both hide it.
        boolean hasCards = Objects.requireNonNull(App.getConfig()).getPaymentMethods() != null
                && Objects.requireNonNull(App.getConfig().getPaymentMethods()).length > 0;
        binding.navView.getMenu().findItem(R.id.nav_fragment_add_payment).setVisible(hasCards);
        boolean hasPreorder = !Objects.requireNonNull(App.getConfig()).isPreorderDisabled();
        binding.navView.getMenu().findItem(R.id.nav_fragment_preorder).setVisible(hasPreorder);
        toggle.syncState();
        binding.navView.setNavigationItemSelectedListener(this);
        NavigationUI.setupActionBarWithNavController(this, navController, binding.drawerLayout);
        // Destinations treated as top level. On these the toolbar shows the drawer icon instead of
        // an up arrow, and the destination listener below keeps the drawer unlocked only here.
        final Set<Integer> topLevels = new HashSet<>(
                Arrays.asList(
                        R.id.nav_fragment_pickup_map,
                        R.id.nav_fragment_tracking,
                        R.id.nav_fragment_searching,
                        R.id.nav_fragment_allocated,
                        R.id.nav_fragment_arrived,
                        R.id.nav_fragment_ongoing,
                        R.id.nav_fragment_payment)
        );
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(topLevels)
                .setDrawerLayout(binding.drawerLayout).build();
        NavigationUI.setupWithNavController(binding.toolbar, navController, appBarConfiguration);
        // The header is set up on the first layout pass. The listener removes itself at once, so
        // the header click, the name observer and the avatar observer are each registered a single
        // time.
        binding.navView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                binding.navView.removeOnLayoutChangeListener(this);
                View headerView = binding.navView.getHeaderView(0);
                headerView.setOnClickListener(v1 -> {
                    binding.drawerLayout.closeDrawer(Gravity.START);
                    navController.navigate(R.id.nav_fragment_edit_profile);
                });
                final TextView userName = headerView.findViewById(R.id.tvNavHeaderUserName);
                obtainViewModel(AvatarViewModel.class).getUserName().observe(ActivityMain.this, new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        userName.setText(s);
                    }
                });
                final ImageView avatar = headerView.findViewById(R.id.ivNavHeader);
                // A previously saved avatar file is pushed into the view model, and the observer
                // below renders it. Without the file nothing is pushed here, and the header waits
                // for updateAvatar.
                if (App.getAvatarFile().exists()) {
                    obtainViewModel(AvatarViewModel.class).setAvatar(App.getAvatarBitmap());
                }
                obtainViewModel(AvatarViewModel.class).getAvatar().observe(ActivityMain.this, new Observer<Bitmap>() {
                    @Override
                    public void onChanged(Bitmap bitmap) {
                        // Glide loads each new bitmap center-cropped into the header image.
                        RequestBuilder<Drawable> request = Glide.with(avatar).load(bitmap).centerCrop();
                        request.into(avatar);
                    }
                });
            }
        });
        // On every destination change, the drawer is locked closed outside the top-level set, so
        // it cannot be swiped open over nested screens.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (topLevels.contains(destination.getId())) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            // These destinations hide all three panels. Any other destination leaves the panels as
            // the last order update set them. The cases fall through to the single call, so no
            // break is needed.
            switch (destination.getId()) {
                case R.id.nav_fragment_help:
                case R.id.nav_fragment_history_rides:
                case R.id.nav_fragment_payment:
                case R.id.nav_fragment_pickup_map:
                case R.id.nav_fragment_preorder:
                case R.id.nav_fragment_rides:
                case R.id.nav_fragment_service_area:
                    setBottomSheetState(SheetState.NONE);
            }
        });
        // Each order update rebuilds the panel state from that OrderData alone, so the latest
        // update decides what the rider sees.
        OrderViewModel viewModel = obtainViewModel(OrderViewModel.class);
        viewModel.getOrder().observe(this, new Observer<OrderData>() {
            @Override
            public void onChanged(final OrderData orderData) {
                // A cleared order hides every panel.
                if (orderData == null) {
                    setBottomSheetState(SheetState.NONE);
                    return;
                }
                final OrderDetails details = orderData.getDetails();
                switch (orderData.getStatus()) {
                    // A finished ride hides the panels, returns to the pickup screen, then opens
                    // the rating screen on top with the driver's photo URL and name. Without a
                    // driver, only the reset happens.
                    case RATE:
                        setBottomSheetState(SheetState.NONE);
                        resetToPickup();
                        if (details != null && details.driver != null) {
                            Bundle arguments = new Bundle();
                            arguments.putString("url", details.driver.photo);
                            arguments.putString("name", details.driver.name);
                            navController.navigate(R.id.nav_fragment_rate, arguments);
                        }
                        break;
                    // Leaves the panels unchanged. In this class, only startPayment sets the
                    // PAYMENT state.
                    case PAYMENT_REQUEST:
                        break;
                    // Every other status shows the polling sheet and refills it. Car and driver
                    // fields are updated only when present, so missing details keep the values
                    // from an earlier update.
                    default:
                        setBottomSheetState(SheetState.POLLING);
                        if (details != null) {
                            if (details.car != null) {
                                ((TextView) binding.pollingSheet.findViewById(R.id.tvPlate)).setText(details.car.plate);
                                ((TextView) binding.pollingSheet.findViewById(R.id.tvCar)).setText(details.car.model);
                                ImageView ivCar = binding.pollingSheet.findViewById(R.id.ivCar);
                                Glide.with(ivCar).load(details.car.photo).into(ivCar);
                            }
                            // The rating is printed with one decimal in the device locale: 4.75
                            // becomes 4.8, or 4,8 in a locale with a decimal comma.
                            if (details.driver != null) {
                                String driverName = details.driver.name;
                                // one word of the driver's name per line
                                ((TextView) binding.pollingSheet.findViewById(R.id.tvDriverName))
                                        .setText(driverName == null ? null : driverName.replaceAll("\\s+", "\n"));
                                ((TextView) binding.pollingSheet.findViewById(R.id.tvRating)).setText(String.format(Locale.getDefault(), "%.1f", details.driver.rating));
                                ImageView imageView = binding.pollingSheet.findViewById(R.id.ivDriver);
                                Glide.with(imageView).load(details.driver.photo).into(imageView);
                            }
                        }
                        // The source address comes from the first waypoint, so the order needs at
                        // least one. The destination is the last waypoint only when there are two
                        // or more; otherwise the field is cleared.
                        TextView tvSource = binding.pollingSheet.findViewById(R.id.tvSource);
                        Waypoint[] points = orderData.getWaypoints();
                        tvSource.setText(points[0].getPlace().getAddress().getName());
                        TextView tvDest = binding.pollingSheet.findViewById(R.id.tvDest);
                        if (points.length > 1) {
                            tvDest.setText(points[points.length - 1].getPlace().getAddress().getName());
                        } else {
                            tvDest.setText("");
                        }
                        // Visibility by status. SEARCHING shows the arrival row, the call/cancel
                        // row and cancel, but hides call and driver. ALLOCATED shows all five.
                        // ARRIVED shows arrival, the call/cancel row, call and driver, but hides
                        // cancel. Any other status hides the arrival and call/cancel rows and
                        // shows the driver.
                        boolean isPickupAvailable = orderData.getStatus() == OrderStatus.SEARCHING || orderData.getStatus() == OrderStatus.ALLOCATED;
                        setViewVisible(binding.pollingSheet.findViewById(R.id.llArrive),
                                isPickupAvailable || orderData.getStatus() == OrderStatus.ARRIVED);
                        boolean isCanFall = orderData.getStatus() == OrderStatus.ALLOCATED || orderData.getStatus() == OrderStatus.ARRIVED;
                        setViewVisible(binding.pollingSheet.findViewById(R.id.llCallAndCancel), isCanFall || isPickupAvailable);
                        setViewVisible(binding.pollingSheet.findViewById(R.id.btnCall), isCanFall);
                        setViewVisible(binding.pollingSheet.findViewById(R.id.btnCancelOrder), isPickupAvailable);
                        setViewVisible(binding.pollingSheet.findViewById(R.id.llDriver), orderData.getStatus() != OrderStatus.SEARCHING);
                        // MapUtils.setDuration writes arrival time and ETA into their text views;
                        // the whole price array goes to FormatUtils.formatPrice for the price
                        // line.
                        MapUtils.setDuration(binding.pollingSheet.findViewById(R.id.tvArrive), orderData.getArrivalTime());
                        MapUtils.setDuration(binding.pollingSheet.findViewById(R.id.tvEta), orderData.getEta());
                        ((TextView) binding.pollingSheet.findViewById(R.id.tvPrice)).setText(FormatUtils.formatPrice(orderData.getPrices()));
                        // When calling is not allowed, the listener is set to null, removing one
                        // installed by an earlier update. The phone number is read when the button
                        // is tapped. Any failure, such as a missing number or no app handling
                        // ACTION_DIAL, is recorded to Crashlytics instead of crashing.
                        binding.pollingSheet.findViewById(R.id.btnCall).setOnClickListener(isCanFall ? v -> {
                            try {
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", Objects.requireNonNull(orderData.getDetails()).driver.phone.getNumber(), null));
                                startActivity(intent);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } : null);
                        break;
                }
            }
        });
        // Advert updates fill the advert block in the polling sheet. The block is hidden when the
        // response or its items are null; an empty item list shows the block with all three parts
        // hidden.
        viewModel.getAdvert().observe(this, new Observer<AdvertResponse>() {
            @Override
            public void onChanged(AdvertResponse advertResponse) {
                boolean isAdvertAvailable = advertResponse != null && advertResponse.items != null;
                setViewVisible(binding.pollingSheet.findViewById(R.id.llAdvert), isAdvertAvailable);
                if (!isAdvertAvailable) {
                    return;
                }
                String url = null;
                String title = null;
                String message = null;
                // Each item fills one slot by its type, and a later item of the same type
                // overwrites an earlier one. Slots with no item stay null, which showAdvert treats
                // as hidden.
                for (AdvertItem item : advertResponse.items) {
                    switch (item.getType()) {
                        case TEXT:
                            title = item.value;
                            break;
                        case LINK:
                            url = item.value;
                            break;
                        case COMMENT:
                            message = item.value;
                            break;
                        default:
                            com.orhanobut.logger.Logger.e("unknown type: " + item.getTypeName());
                    }
                }
                showAdvert(url, title, message);
            }
        });
        // The cancel button's listener is set once here; the status-driven visibility above
        // decides whether it can be reached.
        binding.pollingSheet.findViewById(R.id.btnCancelOrder).setOnClickListener(v -> cancelOrder());
    }

    /**
     * Shows the polling sheet, runs the one-time sheet setup, and makes an arrow tap toggle the
     * sheet. Any state other than collapsed, including mid-drag, collapses it.
     */
    private void showPollingSheet() {
        setViewVisible(binding.pollingSheet, true);
        setupBottomSheet(binding.pollingSheet);
        binding.pollingSheet.findViewById(R.id.ivTop).setOnClickListener(v -> {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(binding.bottomSheet);
            if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Sends a cancel request. It resets to the pickup screen only when the server answers with
     * success and the RESTART action. A success with another action is logged to the console and
     * to Crashlytics, and a failed status does nothing here. Transport errors go to
     * onRequestError.
     */
    private void cancelOrder() {
        ApiClient.cancelOrder(null, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (checkResponse(response)) return;
                if (Objects.requireNonNull(response.getStatus()).isSuccess()) {
                    if (PollAction.RESTART == response.getStatus().getAction()) {
                        resetToPickup();
                    } else {
                        com.orhanobut.logger.Logger.e("wrong cancel action");
                        FirebaseCrashlytics.getInstance().log(response.toString());
                        ignoreStrings("wrong cancel action " + response.getStatus().getMessage());
                    }
                }
            }
        }, this::onRequestError);
    }

    /**
     * A null waypoint gives null; otherwise the place and its address must be present.
     */
    public static String getPickupAddress(Waypoint point) {
        return point == null ? null : point.getPlace().getAddress().getName();
    }

    /**
     * Shows the progress overlay, fetches promo codes, and opens the promo code screen with the
     * first data element's codes under key_data. A response without data, or with a failed status,
     * returns after hiding the overlay and leaves the current screen in place.
     */
    private void openPromoCode() {
        showProgress();
        ApiClient.fetchPromoCodes(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (checkResponse(response)) return;
                hideProgress();
                if (!response.hasData()) return;
                if (!response.getStatus().isSuccess()) return;
                PromocodeResponse promoResponse = response.getData(0, PromocodeResponse.class);
                Bundle arguments = new Bundle();
                arguments.putSerializable(getString(R.string.key_data), promoResponse.promoCodes);
                navController.navigate(R.id.nav_fragment_promocode, arguments);
            }
        }, this::onRequestError);
    }

    /**
     * Builds the help menu from the server answer and opens it through openHelpList; errors go to
     * onRequestError, which also hides the overlay.
     */
    private void openHelp() {
        showProgress();
        ApiClient.getHelp(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                if (checkResponse(response)) return;
                hideProgress();
                if (!response.hasData()) return;
                HelpResponse helpResponse = response.getData(0, HelpResponse.class);
                if (helpResponse == null) return;
                // Example: with both FAQ and contact present, the list is FAQ, contact, developers
                // (3 entries). With neither, it holds only the developer message entry, which is
                // always appended last.
                List<GsonDescription> list = new ArrayList<>();
                if (helpResponse.help.faq != null) {
                    GsonDescription element = new GsonDescription();
                    element.title = getString(R.string.title_faq);
                    element.subs = helpResponse.help.faq;
                    list.add(element);
                }
                if (helpResponse.help.contact != null) {
                    list.add(helpResponse.help.contact);
                }
                GsonDescription element = new GsonDescription();
                element.title = getString(R.string.title_message_to_developers);
                list.add(element);
                openHelpList(getString(R.string.title_help), list.toArray(new GsonDescription[0]));
            }
        }, this::onRequestError);
    }

    /*
    PUBLIC method section
     */

    public void resetToPickup() {
        // Called after a ride reaches RATE, after a cancel answered with RESTART, and through
        // MainNavigator.reset.
        com.orhanobut.logger.Logger.d(simpleClassName, "resetToPickup");
        obtainViewModel(PickupMapOrderStore.class).setPickup(null);
        navController.navigate(R.id.action_to_pickup);
    }

    /**
     * Stores the advert in OrderViewModel; the advert observer in setupNavigation renders it, so
     * callers do not touch the sheet's views.
     */
    public void saveAdvert(final AdvertResponse advertResponse) {
        obtainViewModel(OrderViewModel.class).setAdvert(advertResponse);
    }

    /**
     * Each of the three advert views is shown and filled only when its value is non-empty; null
     * and empty strings both hide it. The URL is parsed into a Uri before Glide loads it.
     */
    public void showAdvert(String url, String title, String message) {
        ImageView advert = binding.pollingSheet.findViewById(R.id.ivAdvert);
        TextView headerView = binding.pollingSheet.findViewById(R.id.tvTitle);
        TextView messageView = binding.pollingSheet.findViewById(R.id.tvMessage);
        if (TextUtils.isEmpty(url)) {
            advert.setVisibility(View.GONE);
        } else {
            advert.setVisibility(View.VISIBLE);
            Glide.with(advert).load(Uri.parse(url)).into(advert);
        }
        if (TextUtils.isEmpty(title)) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Publishing the order here triggers the order observer in setupNavigation, which redraws the
     * panels.
     */
    public void saveOrderState(OrderData orderData) {
        obtainViewModel(OrderViewModel.class).setOrder(orderData);
    }

    /**
     * Loads the current user into AvatarViewModel. On first launch it runs before the layout
     * exists, so header observers added later still receive the value.
     */
    public void loadUserProfile() {
        obtainViewModel(AvatarViewModel.class).setUser(FeatureFlags.getCurrentUser());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is delegated to the NavController, so nested destinations pop through the graph.
        return navController.navigateUp();
    }

    /**
     * Switches which overlay is visible. It goes through runOnUiThread, so network callbacks can
     * call it; on the UI thread the block runs at once. NONE hides all three, POLLING shows only
     * the bottom sheet, PAYMENT shows only the payment panel, and INFO only turns the info panel
     * on, leaving the others as they were.
     */
    public void setBottomSheetState(final SheetState state) {
        runOnUiThread(() -> {
            switch (state) {
                case NONE:
                    setViewVisible(binding.infoPanel, false);
                    setViewVisible(binding.bottomSheet, false);
                    setViewVisible(binding.paymentPanel, false);
                    break;
                case POLLING:
                    setViewVisible(binding.infoPanel, false);
                    setViewVisible(binding.paymentPanel, false);
                    setViewVisible(binding.bottomSheet, true);
                    showPollingSheet();
                    break;
                case PAYMENT:
                    setViewVisible(binding.bottomSheet, false);
                    setViewVisible(binding.infoPanel, false);
                    setViewVisible(binding.paymentPanel, true);
                    break;
                case INFO:
                    setViewVisible(binding.infoPanel, true);
                    break;
            }
        });
    }

    /**
     * The description screen gets the entry's title separately and the whole entry serialized
     * under key_data.
     */
    public void openDescription(GsonDescription entry) {
        Bundle arguments = new Bundle();
        arguments.putString(getString(R.string.key_title), entry.title);
        arguments.putSerializable(getString(R.string.key_data), entry);
        navController.navigate(R.id.nav_fragment_description, arguments);
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        hideProgress();
    }

    /**
     * The preorder details, help list and history details screens all receive their item
     * serialized under key_data.
     */
    public void openPreorderDetails(Order2 item) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(getString(R.string.key_data), item);
        navController.navigate(R.id.nav_fragment_preorder_details, arguments);
    }

    public void openHelpList(final String title, final GsonDescription[] descriptions) {
        Bundle arguments = new Bundle();
        arguments.putString(getString(R.string.key_title), title);
        arguments.putSerializable(getString(R.string.key_data), descriptions);
        navController.navigate(R.id.nav_fragment_help_list, arguments);
    }

    public void openHistoryDetails(HistoryRide ride) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(getString(R.string.key_data), ride);
        navController.navigate(R.id.nav_fragment_history_details, arguments);
    }

    /**
     * The isFinishing check keeps this away from binding while the activity closes, which includes
     * the restore path in onCreate where binding is never set.
     */
    public void showProgress() {
        if (isFinishing()) return;
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * With preorders enabled, the combined rides screen opens; otherwise the ride history opens
     * directly.
     */
    public void navigateToRides() {
        if (!Objects.requireNonNull(App.getConfig()).isPreorderDisabled()) {
            navController.navigate(R.id.nav_fragment_rides);
        } else {
            navController.navigate(R.id.nav_fragment_history_rides);
        }
    }

    /**
     * Prepares and shows the payment panel for the current order, taking the amount from the first
     * price. A missing order returns silently, and an empty amount is logged and shows nothing.
     */
    public void startPayment() {
        OrderBase data = obtainViewModel(OrderViewModel.class).getOrder().getValue();
        if (data == null) return;
        String amount = data.getPrices()[0].getAmount();
        if (TextUtils.isEmpty(amount)) {
            com.orhanobut.logger.Logger.e(simpleClassName, "startPayment price error");
            return;
        }
        ((TextView) binding.paymentPanel.findViewById(R.id.tvPrice)).setText(amount);
        final Spinner spinnerCard = binding.paymentPanel.findViewById(R.id.spinnerCard);
        List<String> cardDescriptions = new ArrayList<>();
        // Cards are read from the database on the calling thread. The spinner lists their titles
        // in the same order, so the selected position indexes straight into cards.
        final List<CardEntity> cards = AppDatabase.getInstance(this).cardDao().getAll();
        for (CardEntity entity : cards) {
            cardDescriptions.add(entity.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_spinner_item, cardDescriptions);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerCard.setAdapter(adapter);
        View btnAccept = binding.paymentPanel.findViewById(R.id.btnAccept);
        // Accept stays disabled when no card is stored, since there is nothing to select.
        MapUtils.setViewEnabled(btnAccept, cards.size() > 0);
        btnAccept.setOnClickListener(v -> {
            // Each button disables itself on tap, so one tap sends one request; the view goes to
            // both listeners together with the request.
            v.setEnabled(false);
            CardEntity card = cards.get(spinnerCard.getSelectedItemPosition());
            ApiClient.send(
                    FormatUtils.buildAcceptRequest(card.getCardId(), card.getCardType()),
                    new MainResponseListener(this, v),
                    new MainErrorListener(this, v));
        });
        binding.paymentPanel.findViewById(R.id.btnReject).setOnClickListener(v -> {
            v.setEnabled(false);
            ApiClient.send(
                    FormatUtils.buildRejectRequest(),
                    new MainResponseListener(this, v),
                    new MainErrorListener(this, v));
        });
        // The panel becomes visible only after its text, adapter and listeners are in place.
        setBottomSheetState(SheetState.PAYMENT);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes first for every item. Returning false leaves no menu item marked as
        // selected.
        binding.drawerLayout.closeDrawer(Gravity.START);
        switch (menuItem.getItemId()) {
            case R.id.nav_fragment_add_payment:
                openAddPayment();
                break;
            case R.id.nav_fragment_help:
                openHelp();
                break;
            case R.id.nav_fragment_rides:
                navigateToRides();
                break;
            case R.id.nav_fragment_promocode:
                openPromoCode();
                break;
            case R.id.nav_fragment_service_area:
                navController.navigate(R.id.nav_fragment_service_area);
                break;
            case R.id.nav_fragment_preorder:
                openPreorder();
                break;
        }
        return false;
    }

    /**
     * The parent passed here and the caller added inside navigateWithParent are both the current
     * destination.
     */
    public void openAddPayment() {
        navigateWithParent(R.id.action_to_add_payment,
                null, navController.getCurrentDestination().getId());
    }

    public void openPreorder() {
        // A fresh Order is posted to PreorderStore. postValue delivers it on the main thread
        // later, so it may arrive after this navigation. The preorder screen is given itself as
        // parent.
        obtainViewModel(PreorderStore.class).getOrder().postValue(new Order());
        navigateWithParent(R.id.nav_fragment_preorder, null, R.id.nav_fragment_preorder);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs only for request code 183 when checkGpsEnabled() also returns true. The first
        // location result clears PickupMapOrderStore's location and passes nav_graph_main to the
        // controller.
        if (requestCode == 183 && checkGpsEnabled()) {
            // The callback removes itself on its first result, so only one location fix is taken;
            // setGraph then restarts navigation from the graph's start destination.
            requestLocationUpdates(new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    fusedLocationClient.removeLocationUpdates(this);
                    obtainViewModel(PickupMapOrderStore.class).setPickup(null);
                    navController.setGraph(R.navigation.nav_graph_main);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then pops the nav back stack. Only when nothing is
        // left to pop does it fall back to the default, which finishes the activity.
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START);
        } else if (!navController.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First launch: both order stores get a fresh current and initial Order and the profile
        // loads. Then the binding and NavController are created before setupNavigation, which
        // needs both.
        if (savedInstanceState == null) {
            obtainViewModel(PickupMapOrderStore.class).setOrder(new Order());
            obtainViewModel(PickupMapOrderStore.class).setInitialOrder(new Order());
            obtainViewModel(PreorderStore.class).setOrder(new Order());
            obtainViewModel(PreorderStore.class).setInitialOrder(new Order());
            loadUserProfile();
            binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
            navController = Navigation.findNavController(this, R.id.nav_host_fragment_main);
            setupNavigation();
            // The content is pushed below the status bar by a top margin, and the alert bar takes
            // the same inset as top padding while its height grows by it. Example: an action bar
            // size of 56dp at density 3 is 168px, and a 72px status bar inset makes the alert bar
            // 240px tall.
            ViewCompat.setOnApplyWindowInsetsListener(binding.content, (v, insets) -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                layoutParams.topMargin = insets.getSystemWindowInsetTop();
                ViewGroup.MarginLayoutParams rl = (ViewGroup.MarginLayoutParams) binding.alertBar.getLayoutParams();
                binding.alertBar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                TypedValue tv = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    rl.height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    rl.height += layoutParams.topMargin;
                }
                return insets.consumeSystemWindowInsets();
            });
        } else {
            // Recreated with saved state: instead of restoring, the task restarts from the splash
            // screen and this instance finishes, leaving binding unset.
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The database singleton is released before the activity itself is torn down.
        AppDatabase.destroyInstance();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips observing on the restore path, where the activity is already finishing and binding
        // is null.
        if (isFinishing()) return;
        // Network availability drives the chrome. True shows the toolbar under a translucent,
        // semi-transparent status bar with dark icons. False shows the alert bar under an opaque
        // alert-coloured status bar with light icons. The light-status-bar flag exists only from
        // API 23, hence the version checks.
        getSharedViewModel().getNetworkAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean fullscreen) {
                if (fullscreen) {
                    binding.toolbar.setVisibility(View.VISIBLE);
                    binding.alertBar.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(ActivityMain.this, R.color.colorSemiTransparent));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int flags = getWindow().getDecorView().getSystemUiVisibility();
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        getWindow().getDecorView().setSystemUiVisibility(flags);
                    }
                } else {
                    binding.toolbar.setVisibility(View.GONE);
                    binding.alertBar.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // The status bar colour applies only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // set and the translucent flag cleared, so both are changed before the colour.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(ActivityMain.this, R.color.colorAlert));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int flags = getWindow().getDecorView().getSystemUiVisibility();
                        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        getWindow().getDecorView().setSystemUiVisibility(flags);
                    }

                }
            }
        });
    }

    /**
     * Opens the point picker in dropoff mode, with the pickup map as parent and an empty initial
     * value.
     */
    public void openPickupMap() {
        openPointPicker(true, R.id.nav_fragment_pickup_map, "");
    }

    /**
     * Every screen opened this way gets two ids: the parent menu given by the caller, and the
     * caller menu, which is the destination current at the moment of the call. A null Bundle is
     * replaced with a new one.
     */
    public void navigateWithParent(int actionId, Bundle arguments, int parentMenu) {
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putInt(getString(R.string.key_parent_menu), parentMenu);
        arguments.putInt(getString(R.string.key_caller_menu), navController.getCurrentDestination().getId());
        navController.navigate(actionId, arguments);
    }

    /**
     * isDropoff chooses between the dropoff and pickup point screens and is also passed on under
     * key_dropoff, together with initData under key_data.
     */
    public void openPointPicker(final boolean isDropoff, final int parentMenu, final String initData) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(getString(R.string.key_dropoff), isDropoff);
        arguments.putString(getString(R.string.key_data), initData);
        navigateWithParent(
                isDropoff ? R.id.nav_fragment_dropoff_point : R.id.nav_fragment_pickup_point,
                arguments, parentMenu
        );
    }

    /**
     * Mirrors showProgress, with the same guard for a finishing activity.
     */
    public void hideProgress() {
        if (isFinishing()) return;
        binding.progressBar.setVisibility(View.GONE);
        binding.progressOverlay.setVisibility(View.GONE);
    }
}
