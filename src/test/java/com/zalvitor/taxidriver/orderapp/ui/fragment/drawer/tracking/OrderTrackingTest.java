/*
 * Places orders through the order screen of ActivityMain under Robolectric and follows them
 * through tracking, payment and rating against TaxiServer. Most tests reach the order screen
 * through orderScreen with a phone of their own, then confirm and advance with pollUntil, which
 * runs the tracking screen's PollingTask directly rather than waiting for its timer. Other tests
 * cover order options, preorders scheduled through the date and time dialogs, cancelling,
 * resending after a failure, the payment card choice, the dropping of stale scheduled times, and
 * recreation. ApiClient.getRides fills the rides field so the server's ride history can be
 * checked.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.tracking;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static com.zalvitor.taxidriver.orderapp.MainScreens.launch;
import static com.zalvitor.taxidriver.orderapp.MainScreens.pick;
import static com.zalvitor.taxidriver.orderapp.MainScreens.screen;
import static com.zalvitor.taxidriver.orderapp.MainScreens.setLocation;
import static com.zalvitor.taxidriver.orderapp.MainScreens.signIn;
import static com.zalvitor.taxidriver.orderapp.MainScreens.toOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.ScheduledTime;
import com.zalvitor.taxidriver.orderapp.model.response.RideHistoryResponse;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment.FragmentPaymentMethods;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup.FragmentOrder;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup.FragmentOrderOptions;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup.FragmentPickup;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.rides.FragmentRides;
import com.zalvitor.taxidriver.turul.orderapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taxiserver.TaxiServer;

/**
 * Orders through the order screen against the server stand-in. The tracking screens poll every
 * 5 s; the tests run the screens' polling task at once instead of waiting for the timer.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackingTest {
    /**
     * Null until the getRides callback stores the reply's element 0; await waits on it becoming
     * non-null.
     */
    private RideHistoryResponse rides;

    @After
    public void closeActivities() {
        MainScreens.close();
    }

    /**
     * Returns with the order screen showing the route to the "heroes" destination, the starting
     * point of most tests.
     */
    private ActivityMain orderScreen(String phone) throws Exception {
        signIn(phone);
        ActivityMain main = launch();
        setLocation(47.5005, 19.0840);
        toOrder(main, "heroes");
        return main;
    }

    private static int at(ActivityMain main) {
        return main.navController.getCurrentDestination().getId();
    }

    /**
     * Polls at once while the screen stays; a new screen polls by itself as it starts, so its first
     * round is left to it, or two polls in flight could answer out of order.
     */
    private static void pollUntil(ActivityMain main, int destination) throws InterruptedException {
        // At most 40 rounds of 200 ms, about 8 s, before the final await; last holds the
        // destination seen in the previous round, so a poll runs only while the screen is
        // unchanged, including the first round.
        for (int i = 0, last = at(main); i < 40 && at(main) != destination; i++) {
            // isAdded keeps the task away from a fragment that has already left the activity.
            if (at(main) == last && screen(main) instanceof FragmentTracking && screen(main).isAdded())
                new PollingTask((FragmentTracking) screen(main)).run();
            last = at(main);
            Thread.sleep(200);
            // Delivers the replies and navigation posted to the main looper during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the destination's resource name if polling never reached it.
        await("destination " + main.getResources().getResourceEntryName(destination), () -> at(main) == destination);
    }

    @Test
    public void orderFromOptionsThroughItsStatusesToTheRating() throws Exception {
        ActivityMain main = orderScreen("+36302000001");
        screen(main).requireView().findViewById(R.id.llOrderOption).performClick();
        await("options", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        View options = screen(main).requireView();
        ((TabLayout) options.findViewById(R.id.tlCarType)).getTabAt(2).select();
        ((SwitchCompat) ((LinearLayout) options.findViewById(R.id.llOptions)).getChildAt(0)).setChecked(true);
        ((EditText) options.findViewById(R.id.edtComment)).setText("At the gate");
        options.findViewById(R.id.btnConfirm).performClick();
        await("order screen", () -> screen(main) instanceof FragmentOrder && screen(main).getView() != null);
        Order order = main.obtainViewModel(PickupMapOrderStore.class).getOrder().getValue();
        assertEquals("MAXI", order.getCarClass().getId());
        assertEquals(1, order.getCarTypes()[0].getSelectedIndex());
        assertEquals("At the gate", order.getComment());
        assertEquals("Maxi", ((TextView) screen(main).requireView().findViewById(R.id.tvCarType)).getText().toString());

        List<Integer> seen = new ArrayList<>();
        // NavController calls a new listener at once with the current destination, so the list is
        // cleared to hold only the destinations reached after confirming.
        main.navController.addOnDestinationChangedListener((controller, destination, arguments) -> seen.add(destination.getId()));
        seen.clear();
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        pollUntil(main, R.id.nav_fragment_payment);
        // Polling can land on the same destination more than once, so duplicates are dropped
        // before the order of statuses is compared.
        assertEquals(Arrays.asList(R.id.nav_fragment_searching, R.id.nav_fragment_allocated, R.id.nav_fragment_arrived,
                R.id.nav_fragment_ongoing, R.id.nav_fragment_payment), seen.stream().distinct().collect(Collectors.toList()));
        assertTrue(((TextView) main.binding.pollingSheet.findViewById(R.id.tvPlate)).getText().toString().startsWith("TAX-"));
        assertEquals(View.VISIBLE, main.binding.paymentPanel.getVisibility());
        // The test takes btnReject as its way through payment; the panel hiding shows the step is
        // done.
        main.binding.paymentPanel.findViewById(R.id.btnReject).performClick();
        await("paid", () -> main.binding.paymentPanel.getVisibility() == View.GONE);
        pollUntil(main, R.id.nav_fragment_rate);

        ((RatingBar) screen(main).requireView().findViewById(R.id.rbDriver)).setRating(4);
        screen(main).requireView().findViewById(R.id.btnRateSend).performClick();
        await("back to pickup", () -> at(main) == R.id.nav_fragment_pickup_map);
        // After the rating, the server's history holds exactly this one ride.
        ApiClient.getRides(r -> rides = r.getData(0, RideHistoryResponse.class), null);
        await("rides", () -> rides != null);
        assertEquals(1, rides.data.history.length);
    }

    /** The pickup map after a reset, its map ready for the device's next location. */
    private static void backToPickup(ActivityMain main) throws InterruptedException {
        // A non-null map means the pickup map is ready, so the following setLocation reaches it.
        await("back to pickup", () -> screen(main) instanceof FragmentPickup && ((FragmentPickup) screen(main)).map != null);
    }

    @Test
    public void aRefusedRatingComesBackUntilAcceptedThenANewOrderCanBeMade() throws Exception {
        ActivityMain main = orderScreen("+36302000004");
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        pollUntil(main, R.id.nav_fragment_payment);
        main.binding.paymentPanel.findViewById(R.id.btnReject).performClick();
        pollUntil(main, R.id.nav_fragment_rate);
        // The first rating is sent without stars; back on the pickup map, a location update brings
        // the rate screen back.
        screen(main).requireView().findViewById(R.id.btnRateSend).performClick();
        backToPickup(main);
        setLocation(47.5005, 19.0840);
        await("rate again", () -> at(main) == R.id.nav_fragment_rate && screen(main).getView() != null);
        ((RatingBar) screen(main).requireView().findViewById(R.id.rbDriver)).setRating(5);
        // Five stars are accepted, after which a new order reaches tracking.
        screen(main).requireView().findViewById(R.id.btnRateSend).performClick();
        backToPickup(main);
        setLocation(47.5005, 19.0840);
        toOrder(main, "heroes");
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("tracking", () -> screen(main) instanceof FragmentTracking);
    }

    @Test
    public void cancellingAnOrderReturnsToPickup() throws Exception {
        ActivityMain main = orderScreen("+36302000002");
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("tracking", () -> screen(main) instanceof FragmentTracking);
        // Cancelling from the polling sheet returns to the pickup map.
        main.binding.pollingSheet.findViewById(R.id.btnCancelOrder).performClick();
        await("back to pickup", () -> at(main) == R.id.nav_fragment_pickup_map);
    }

    @Test
    public void preorderFromTheDrawerLandsInTheRides() throws Exception {
        signIn("+36302000003");
        ActivityMain main = launch();
        main.onNavigationItemSelected(main.binding.navView.getMenu().findItem(R.id.nav_fragment_preorder));
        await("options", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        TabLayout arrival = screen(main).requireView().findViewById(R.id.tlArrivalTime);
        Calendar time = Calendar.getInstance();
        // A time of now is refused for a preorder: a warning toast appears and the arrival tab
        // stays on 0.
        schedule(arrival, time);
        assertEquals(main.getString(R.string.warn_preorder), ShadowToast.getTextOfLatestToast());
        assertEquals(0, arrival.getSelectedTabPosition());
        time.add(Calendar.DAY_OF_MONTH, 1);
        // A day ahead is accepted and tab 1 stays selected.
        schedule(arrival, time);
        assertEquals(1, arrival.getSelectedTabPosition());
        // Child 0 of the options is a switch and child 1 holds a tab selector; both are changed
        // from their defaults.
        LinearLayout extras = screen(main).requireView().findViewById(R.id.llOptions);
        ((SwitchCompat) extras.getChildAt(0)).setChecked(true);
        ((TabLayout) extras.getChildAt(1).findViewById(R.id.tlSelector)).getTabAt(2).select();

        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        // A preorder asks for pickup and drop-off through their own search screens.
        pick(main, R.id.nav_fragment_pickup_point, "deak");
        pick(main, R.id.nav_fragment_dropoff_point, "heroes");
        int price = price(main);
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("rides", () -> screen(main) instanceof FragmentRides && !screen(main).getChildFragmentManager().getFragments().isEmpty());
        RecyclerView future = screen(main).getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.recycler_view);
        // The first child fragment of the rides screen lists the future rides; one is expected.
        assertEquals(1, future.getAdapter().getItemCount());

        main.onNavigationItemSelected(main.binding.navView.getMenu().findItem(R.id.nav_fragment_preorder));
        await("options again", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        extras = screen(main).requireView().findViewById(R.id.llOptions);
        // A new preorder starts with the options back at their defaults.
        assertFalse(((SwitchCompat) extras.getChildAt(0)).isChecked());
        assertEquals(0, ((TabLayout) extras.getChildAt(1).findViewById(R.id.tlSelector)).getSelectedTabPosition());
        schedule(screen(main).requireView().findViewById(R.id.tlArrivalTime), time);
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        pick(main, R.id.nav_fragment_pickup_point, "deak");
        pick(main, R.id.nav_fragment_dropoff_point, "heroes");
        // The same route without the extras is expected to cost less at the lower end of the
        // range.
        assertTrue(price(main) < price);
    }

    @Test
    public void theCardChosenInTheOptionsIsKeptAndSent() throws Exception {
        ActivityMain main = orderScreen("+36302000006");
        screen(main).requireView().findViewById(R.id.llOrderOption).performClick();
        await("options", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        ((TabLayout) screen(main).requireView().findViewById(R.id.tlPaymentMethod)).getTabAt(1).select();
        await("payment methods", () -> screen(main) instanceof FragmentPaymentMethods);
        main.onBackPressed();
        await("options again", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        assertEquals(1, ((TabLayout) screen(main).requireView().findViewById(R.id.tlPaymentMethod)).getSelectedTabPosition());
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        // Scheduled a day ahead, so the order goes to the future rides rather than to tracking.
        schedule(screen(main).requireView().findViewById(R.id.tlArrivalTime), time);
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("order screen", () -> screen(main) instanceof FragmentOrder && screen(main).getView() != null);
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("rides", () -> screen(main) instanceof FragmentRides);
        ApiClient.getRides(r -> rides = r.getData(0, RideHistoryResponse.class), null);
        await("rides", () -> rides != null);
        // The chosen card reaches the server as payment type ONLINE.
        assertEquals("ONLINE", rides.data.future[0].details.getPaymentType());
        main.onBackPressed();
        await("pickup", () -> screen(main) instanceof FragmentPickup && screen(main).getView() != null);
        // The pickup screen keeps showing the card choice.
        assertEquals("Card", ((TextView) screen(main).requireView().findViewById(R.id.tvPayment)).getText().toString());
    }

    @Test
    public void aFailedOrderCanBeSentAgain() throws Exception {
        ActivityMain main = orderScreen("+36302000005");
        View confirm = screen(main).requireView().findViewById(R.id.btnConfirm);
        // With the server stopped the send fails and the button must turn enabled again; the test
        // signs in again before pressing it once more.
        TaxiServer.stop();
        confirm.performClick();
        await("enabled again", confirm::isEnabled);
        signIn("+36302000005");
        confirm.performClick();
        await("tracking", () -> screen(main) instanceof FragmentTracking);
    }

    @Test
    public void aScheduledTimeIsDroppedForNowAndWhenItIsNoLongerHalfAnHourAhead() throws Exception {
        ActivityMain main = orderScreen("+36302000007");
        Order order = main.obtainViewModel(PickupMapOrderStore.class).getOrder().getValue();
        screen(main).requireView().findViewById(R.id.llOrderOption).performClick();
        await("options", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        TabLayout arrival = screen(main).requireView().findViewById(R.id.tlArrivalTime);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        schedule(arrival, time);
        // Choosing "now" clears the scheduled time on the same Order object held in the view
        // model.
        arrival.getTabAt(0).select();
        assertNull(order.getScheduledTime());

        schedule(arrival, time);
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        await("order screen", () -> screen(main) instanceof FragmentOrder && screen(main).getView() != null);
        // Ten minutes ahead is under the half hour a schedule needs, so reopening the options
        // shows "now" and confirming drops the time.
        order.setScheduledTime(new ScheduledTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10)));
        screen(main).requireView().findViewById(R.id.llOrderOption).performClick();
        await("options again", () -> screen(main) instanceof FragmentOrderOptions && screen(main).getView() != null);
        assertEquals(0, ((TabLayout) screen(main).requireView().findViewById(R.id.tlArrivalTime)).getSelectedTabPosition());
        screen(main).requireView().findViewById(R.id.btnConfirm).performClick();
        assertNull(main.obtainViewModel(PickupMapOrderStore.class).getOrder().getValue().getScheduledTime());
    }

    @Test
    public void theOrderScreenRecreatedByTheSystemRestartsAtTheSplash() throws Exception {
        ActivityMain main = orderScreen("+36302000008");
        // A recreated order screen is expected to start SplashScreenActivity rather than restore
        // itself.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The lower end of the price range on the order screen, once it is shown. */
    private static int price(ActivityMain main) throws InterruptedException {
        await("order screen", () -> screen(main) instanceof FragmentOrder && screen(main).getView() != null);
        TextView range = screen(main).requireView().findViewById(R.id.tvPrice);
        await("price", () -> range.getText().toString().matches("[0-9,]+ HUF - [0-9,]+ HUF"));
        // Splitting "1,500 HUF - 2,000 HUF" on spaces gives "1,500", and removing the comma gives
        // 1500.
        return Integer.parseInt(range.getText().toString().split(" ")[0].replace(",", ""));
    }

    private static void schedule(TabLayout arrival, Calendar time) {
        // Tab 1 opens the date dialog; confirming it opens the time dialog, and each idle lets the
        // next dialog or the result appear.
        arrival.getTabAt(1).select();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
