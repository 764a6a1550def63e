/*
 * Opens the drawer screens of ActivityMain against a local TaxiServer after building the account
 * state they need through ApiClient. Each test signs in its own phone number, may add preorders or
 * finished rides, then launch sets the returned Config and opens the main screen. API calls pass
 * done as both callbacks, and response waits for the shared answer field and clears it, so every
 * request has to be followed by one response before the next request is made. Screens are reached
 * through the menu and found with MainScreens.screen, and waitForScreen has to pass before find,
 * tabList or row read their views.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static com.zalvitor.taxidriver.orderapp.MainScreens.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mukesh.OtpView;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.api.FormatUtils;
import com.zalvitor.taxidriver.orderapp.data.response.AddressListResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.ScheduledTime;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.response.RideHistoryResponse;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import taxiserver.TaxiServer;

/**
 * The drawer's rides, promo codes and help screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * Latest callback result; response waits for it and clears it.
     */
    private Object answer;
    /**
     * The main screen opened by launch, which find, tabList and the navigation helpers read.
     */
    private ActivityMain activity;

    @Before
    public void startServer() throws Exception {
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
    }

    @After
    public void closeActivities() {
        MainScreens.close();
    }

    @AfterClass
    public static void stopServer() {
        TaxiServer.stop();
    }

    private void done(Object answer) {
        this.answer = answer;
    }

    private ApiResponse response() throws InterruptedException {
        await("answer", TIMEOUT, () -> answer != null);
        ApiResponse response = (ApiResponse) answer;
        // Cleared after reading so the next request's wait cannot end on this answer.
        answer = null;
        return response;
    }

    private Waypoint[] route() throws InterruptedException {
        ApiClient.searchAddress("Deák", this::done, this::done);
        // The first search hit for each query becomes the ride's start and end.
        Waypoint from = response().getData(0, AddressListResponse.class).getPoints()[0];
        ApiClient.searchAddress("Heroes", this::done, this::done);
        Waypoint to = response().getData(0, AddressListResponse.class).getPoints()[0];
        return new Waypoint[]{new Waypoint(WaypointType.R_START, from.getPlace()), new Waypoint(WaypointType.R_END, to.getPlace())};
    }

    /** Signs a new rider in; answers the server's config. */
    private Config signIn(String phone) throws InterruptedException {
        ApiClient.requestSmsCode(phone, this::done, this::done);
        response();
        ApiClient.verifySmsCode(phone, TaxiServer.smsCode(phone), this::done, this::done);
        // The config is the first data item of the verify-code response.
        return response().getData(0, Config.class);
    }

    private void launch(Config config) {
        App.setConfig(config);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = MainScreens.launch();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void preorder(Waypoint[] route, int hours) throws InterruptedException {
        Order order = new Order();
        // hours * 3_600_000L is in milliseconds, and the long literal makes the product long; 2
        // gives 7,200,000 ms, two hours ahead.
        order.setScheduledTime(new ScheduledTime(System.currentTimeMillis() + hours * 3_600_000L));
        ApiClient.createOrder(route, order, this::done, this::done);
        assertTrue(response().getStatus().isSuccess());
    }

    /** A ride ordered now, driven to its end, paid on board and rated: it is in the history. */
    private void ride(Waypoint[] route) throws InterruptedException {
        ApiClient.createOrder(route, new Order(), this::done, this::done);
        response();
        OrderStatus status = null;
        // Polls at most 60 times, each poll waiting for its own answer, and stops early once the
        // order reaches PAYMENT_REQUEST.
        for (int i = 0; i < 60 && status != OrderStatus.PAYMENT_REQUEST; i++) {
            ApiClient.getOrderStatus(this::done, this::done);
            status = response().getData(0, OrderResponse.class).getOrder().getStatus();
        }
        // Sends the request FormatUtils.buildRejectRequest builds, then rates the driver 5 with
        // empty text; each call's response is taken so the next call starts with answer cleared.
        ApiClient.send(FormatUtils.buildRejectRequest(), this::done, this::done);
        response();
        ApiClient.rateDriver(5, "", this::done, this::done);
        response();
    }

    private void openDrawerItem(int id, int destination) throws InterruptedException {
        // Runs the menu item as a tap would; the destination reached can differ from the item id,
        // as with help or with rides when preorders are off.
        activity.binding.navView.getMenu().performIdentifierAction(id, 0);
        waitForScreen(destination);
    }

    /** Until the destination is reached and its screen, shown by a fragment transaction, has its view. */
    private void waitForScreen(int destination) throws InterruptedException {
        await("destination", TIMEOUT, () -> activity.navController.getCurrentDestination().getId() == destination);
        shadowOf(Looper.getMainLooper()).idle();
        await("screen view", TIMEOUT, () -> screen(activity).getView() != null);
    }

    private <T extends View> T find(int id) {
        return screen(activity).requireView().findViewById(id);
    }

    /**
     * The tab index picks a child fragment of the rides screen, in the child fragment manager's
     * order, and its recycler_view holds that tab's rows.
     */
    private RecyclerView tabList(int tab) {
        return screen(activity).getChildFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible rows can be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ridesTabsDeleteThePreorderAskedFor() throws Exception {
        Config config = signIn("+36201110001");
        // Two preorders, two and three hours ahead, give two rows in the Future tab.
        preorder(route(), 2);
        preorder(route(), 3);
        launch(config);
        openDrawerItem(R.id.nav_fragment_rides, R.id.nav_fragment_rides);
        await("tabs", TIMEOUT, () -> ((ViewPager) find(R.id.viewpager)).getAdapter() != null);
        TabLayout tabs = find(R.id.sliding_tabs);
        assertEquals("Future", tabs.getTabAt(0).getText().toString());
        assertEquals("History", tabs.getTabAt(1).getText().toString());
        RecyclerView future = tabList(0);
        // getChildCount counts laid-out rows, so this also waits for the list to be drawn.
        await("two preorders", TIMEOUT, () -> future.getChildCount() == 2);

        // Deleting row 1 asks for confirmation; after confirming, the list and the server's own
        // list must each hold one future ride, whose time is what row 0 shows.
        row(future, 1).findViewById(R.id.ivDeleteRide).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("one preorder left", TIMEOUT, () -> future.getAdapter().getItemCount() == 1);
        ApiClient.getRides(this::done, this::done);
        RideHistoryResponse.Data left = response().getData(0, RideHistoryResponse.class).data;
        assertEquals(1, left.future.length);
        assertEquals(FormatUtils.formatDate(left.future[0].details.getDate()).toString(),
                ((TextView) row(future, 0).findViewById(R.id.tvRideTime)).getText().toString());

        // Opening the remaining preorder shows its start, the address found by the "Deák" search.
        row(future, 0).performClick();
        waitForScreen(R.id.nav_fragment_preorder_details);
        assertEquals("Deák Ferenc tér, 1052 Budapest", ((TextView) find(R.id.tvSource)).getText().toString());
    }

    @Test
    public void aRowBoundAgainToARideWithoutDropOffShowsNoDropOff() throws Exception {
        Config config = signIn("+36201110008");
        // pickupOnly keeps just the start, so each tab gets one entry with a drop-off and one
        // without.
        Waypoint[] route = route(), pickupOnly = {route[0]};
        preorder(route, 2);
        preorder(pickupOnly, 3);
        ride(pickupOnly);
        ride(route);
        launch(config);
        openDrawerItem(R.id.nav_fragment_rides, R.id.nav_fragment_rides);
        await("tabs", TIMEOUT, () -> ((ViewPager) find(R.id.viewpager)).getAdapter() != null);
        RecyclerView future = tabList(0);
        await("two preorders", TIMEOUT, () -> future.getChildCount() == 2);
        // Checks the Future tab first, then switches the pager to History and checks it the same
        // way.
        assertNoDropOffOnceRowZeroShowsRowOne(future);
        ((ViewPager) find(R.id.viewpager)).setCurrentItem(1);
        RecyclerView history = tabList(1);
        await("two rides", TIMEOUT, () -> history.getChildCount() == 2);
        assertNoDropOffOnceRowZeroShowsRowOne(history);
    }

    /** The view of row 0, which has a drop-off, bound again to row 1, which has none, as a list reusing it does. */
    @SuppressWarnings("unchecked")
    private static void assertNoDropOffOnceRowZeroShowsRowOne(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        TextView dropOff = holder.itemView.findViewById(R.id.tvDest);
        assertEquals("Hősök tere, 1146 Budapest", dropOff.getText().toString());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, 1);
        assertEquals("", dropOff.getText().toString());
    }

    @Test
    public void historyRideOpensItsDetailsAndTheComplaintMail() throws Exception {
        Config config = signIn("+36201110002");
        ride(route());
        launch(config);
        openDrawerItem(R.id.nav_fragment_rides, R.id.nav_fragment_rides);
        await("tabs", TIMEOUT, () -> ((ViewPager) find(R.id.viewpager)).getAdapter() != null);
        ((ViewPager) find(R.id.viewpager)).setCurrentItem(1);
        RecyclerView history = tabList(1);
        await("one ride", TIMEOUT, () -> history.getChildCount() == 1);

        row(history, 0).performClick();
        waitForScreen(R.id.nav_fragment_history_details);
        assertTrue(((TextView) find(R.id.tvDriverName)).getText().length() > 0);
        // The plate starts with "TAX-" and the distance is written with a " km" suffix.
        assertTrue(((TextView) find(R.id.tvPlate)).getText().toString().startsWith("TAX-"));
        assertTrue(((TextView) find(R.id.tvDistance)).getText().toString().endsWith(" km"));
        find(R.id.btnComplain).performClick();
        // The started intent carries the mail intent under EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Issue with my ride", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void historyAloneWhenPreordersAreOff() throws Exception {
        JsonObject config = new Gson().toJsonTree(signIn("+36201110003")).getAsJsonObject();
        // Only this field differs from the server's config, so the rides item must open the
        // history list directly.
        config.addProperty("preorderDisabled", true);
        ride(route());
        launch(new Gson().fromJson(config, Config.class));
        openDrawerItem(R.id.nav_fragment_rides, R.id.nav_fragment_history_rides);
        RecyclerView history = find(R.id.recycler_view);
        await("one ride", TIMEOUT, () -> history.getChildCount() == 1);
        // The space view is shown in this history-only layout.
        assertEquals(View.VISIBLE, find(R.id.space).getVisibility());
    }

    @Test
    public void promoCodeIsRedeemedAndListed() throws Exception {
        launch(signIn("+36201110004"));
        openDrawerItem(R.id.nav_fragment_promocode, R.id.nav_fragment_promocode);
        OtpView input = find(R.id.otpviewPromocode);
        // The server's first promo code; a copy one character short keeps Submit disabled.
        String code = TaxiServer.promoCodes().get(0);
        input.setText(code.substring(1));
        assertFalse(find(R.id.btnSubmit).isEnabled());
        input.setText(code);
        find(R.id.btnSubmit).performClick();
        RecyclerView codes = find(R.id.recycler_view);
        await("one code", TIMEOUT, () -> codes.getChildCount() == 1);
        // The redeemed code is listed with its title.
        assertEquals("10% off", ((TextView) row(codes, 0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void refusedCodeIsMarkedUntilTheNextEdit() throws Exception {
        launch(signIn("+36201110005"));
        openDrawerItem(R.id.nav_fragment_promocode, R.id.nav_fragment_promocode);
        OtpView input = find(R.id.otpviewPromocode);
        // Eight zeros are refused; deleting one character counts as an edit and must hide the
        // error again, as INVISIBLE, which keeps its layout space.
        input.setText("00000000");
        find(R.id.btnSubmit).performClick();
        View error = find(R.id.tvCodeError);
        await("code error", TIMEOUT, () -> error.getVisibility() == View.VISIBLE);
        input.setText("0000000");
        assertEquals(View.INVISIBLE, error.getVisibility());
    }

    @Test
    public void eachScreenShowsItsOwnTitleAfterHelp() throws Exception {
        launch(signIn("+36201110007"));
        openDrawerItem(R.id.nav_fragment_help, R.id.nav_fragment_help_list);
        assertEquals("Help", activity.binding.toolbar.getTitle().toString());
        // Back from help returns to the pickup map, whose own title must replace "Help".
        activity.onBackPressed();
        waitForScreen(R.id.nav_fragment_pickup_map);
        assertEquals("Taxi", activity.binding.toolbar.getTitle().toString());
        openDrawerItem(R.id.nav_fragment_service_area, R.id.nav_fragment_service_area);
        assertEquals("Service areas", activity.binding.toolbar.getTitle().toString());
    }

    @Test
    public void helpOpensTheFaqAnAnswerAndTheSupportMail() throws Exception {
        launch(signIn("+36201110006"));
        openDrawerItem(R.id.nav_fragment_help, R.id.nav_fragment_help_list);
        ListView entries = find(R.id.list);
        // Three entries, the third opening the support mail.
        assertEquals(3, entries.getCount());
        assertEquals("Message to the developers", entries.getItemAtPosition(2));
        entries.performItemClick(null, 2, 2);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Message to the developers", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The first entry leads to the FAQ list, which uses the same help_list destination, so
        // waitForScreen's destination check passes at once.
        entries.performItemClick(null, 0, 0);
        waitForScreen(R.id.nav_fragment_help_list);
        ListView faq = find(R.id.list);
        assertEquals("What is a Classic car?", faq.getItemAtPosition(0));
        // The chosen question opens the description screen with that question as title and its
        // answer as text.
        faq.performItemClick(null, 0, 0);
        waitForScreen(R.id.nav_fragment_description);
        assertEquals("What is a Classic car?", ((TextView) find(R.id.tvTitle)).getText().toString());
        assertEquals("A saloon for up to 4 passengers.", ((TextView) find(R.id.tvText)).getText().toString());
    }
}
