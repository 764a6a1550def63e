/*
 * Drives ActivityMain under Robolectric against a local TaxiServer. setUp starts the server on the
 * port from the api_url resource, grants location, stores the rider's names and signs PHONE in
 * through the two SMS code calls. call makes each callback-based ApiClient request blocking by
 * passing done as both the success and the error callback and polling the shared answer field.
 * launch fetches the login config, overrides some of its fields and opens the main screen, after
 * which the tests check the drawer items, the drawer lock, the offline alert bar and the payment
 * panel.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.data.response.AddressListResponse;
import com.zalvitor.taxidriver.orderapp.data.response.EcardSaveResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.enums.CardType;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import taxiserver.TaxiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private static final String PHONE = "+36209998888";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * Last callback result, written by done and polled by call; null means the current request has
     * not been answered yet.
     */
    private Object answer;

    @Before
    public void setUp() throws Exception {
        // The port comes from the app's own API URL, so ApiClient's requests reach this server.
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The drawer header's "Anna Kovács" comes from these two stored names.
        FeatureFlags.setFirstName("Anna");
        FeatureFlags.setLastName("Kovács");
        call(t -> ApiClient.requestSmsCode(PHONE, t::done, t::done));
        // The code is read from the server, so sign-in completes without any SMS.
        call(t -> ApiClient.verifySmsCode(PHONE, TaxiServer.smsCode(PHONE), t::done, t::done));
    }

    @After
    public void closeActivities() {
        MainScreens.close();
    }

    @AfterClass
    public static void stopServer() {
        TaxiServer.stop();
    }

    private ApiResponse call(java.util.function.Consumer<ActivityMainTest> request) throws InterruptedException {
        // Cleared first so that the answer to an earlier request cannot end this wait.
        answer = null;
        request.accept(this);
        // Either callback sets answer, so an error response also ends the wait; the wait gives up
        // after TIMEOUT.
        await("answer", TIMEOUT, () -> answer != null);
        return (ApiResponse) answer;
    }

    private void done(Object answer) {
        this.answer = answer;
    }

    /** Launches with the server's config, changed by the given JSON fields. */
    private ActivityMain launch(String changes) throws InterruptedException {
        // Turns the server's Config into a JsonObject tree so that fields can be replaced by name.
        JsonObject config = new Gson().toJsonTree(call(t -> ApiClient.login(t::done, t::done)).getData(0, Config.class)).getAsJsonObject();
        // Each top-level field in changes replaces the config's field whole: {"paymentMethods":[]}
        // swaps the server's list for an empty one, and "{}" keeps the config as sent.
        new Gson().fromJson(changes, JsonObject.class).entrySet().forEach(e -> config.add(e.getKey(), e.getValue()));
        App.setConfig(new Gson().fromJson(config, Config.class));
        ActivityMain activity = MainScreens.launch();
        // Runs the main-thread tasks queued during creation, so the menu and views reflect the
        // config before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void drawerShowsTheUserAndTheItemsTheConfigAllows() throws Exception {
        // With both payment methods allowed, the add-payment and preorder items are both shown.
        ActivityMain activity = launch("{\"paymentMethods\":[\"ONBOARD\",\"ONLINE\"]}");
        assertEquals("Anna Kovács", ((TextView) activity.binding.navView.getHeaderView(0)
                .findViewById(R.id.tvNavHeaderUserName)).getText().toString());
        Menu menu = activity.binding.navView.getMenu();
        assertTrue(menu.findItem(R.id.nav_fragment_add_payment).isVisible());
        assertTrue(menu.findItem(R.id.nav_fragment_preorder).isVisible());

        // A second launch with no payment methods and preorders disabled hides both items.
        menu = launch("{\"paymentMethods\":[],\"preorderDisabled\":true}").binding.navView.getMenu();
        assertFalse(menu.findItem(R.id.nav_fragment_add_payment).isVisible());
        assertFalse(menu.findItem(R.id.nav_fragment_preorder).isVisible());
    }

    @Test
    public void onlyTopLevelDestinationsUnlockTheDrawer() throws Exception {
        ActivityMain activity = launch("{}");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.binding.drawerLayout.getDrawerLockMode(Gravity.START));
        // The service-area screen is not a top-level destination, so the drawer is locked closed
        // there until Back returns to the start.
        activity.navController.navigate(R.id.nav_fragment_service_area);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.binding.drawerLayout.getDrawerLockMode(Gravity.START));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.binding.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void alertBarReplacesTheToolbarWhileTheNetworkIsLost() throws Exception {
        ActivityMain activity = launch("{}");
        assertEquals(View.VISIBLE, activity.binding.toolbar.getVisibility());
        // Robolectric's shadow now reports a disconnected Wi-Fi network; the broadcast below is
        // what makes the activity react to it.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.binding.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.alertBar.getVisibility());
    }

    @Test
    public void paymentPanelPaysWithTheChosenCard() throws Exception {
        Waypoint[] route = new Waypoint[2];
        // Start and end are the first hits of two address searches.
        route[0] = new Waypoint(WaypointType.R_START, call(t -> ApiClient.searchAddress("deak", t::done, t::done))
                .getData(0, AddressListResponse.class).getPoints()[0].getPlace());
        route[1] = new Waypoint(WaypointType.R_END, call(t -> ApiClient.searchAddress("Heroes", t::done, t::done))
                .getData(0, AddressListResponse.class).getPoints()[0].getPlace());
        call(t -> ApiClient.createOrder(route, new Order(), t::done, t::done));
        OrderData order;
        // Polls until the server moves the order to PAYMENT_REQUEST; each poll blocks in call, but
        // the loop itself has no limit.
        do {
            order = call(t -> ApiClient.getOrderStatus(t::done, t::done)).getData(0, OrderResponse.class).getOrder();
        } while (order.getStatus() != OrderStatus.PAYMENT_REQUEST);
        // The saved card's token is one the server issued; the other card inserted below uses a
        // token it has never seen.
        String token = call(t -> ApiClient.saveEcard("4111111111111111", t::done, t::done))
                .getData(0, EcardSaveResponse.class).result.getCard().token;

        ActivityMain activity = launch("{}");
        AppDatabase.getInstance(activity).cardDao().insert(new CardEntity("tok_unknown", "xxxx-0000", "01/30", CardType.BANKCARD.name(), null));
        AppDatabase.getInstance(activity).cardDao().insert(new CardEntity(token, "xxxx-1111", "12/30", CardType.TAXICARD.name(), null));
        // Hands the waiting order to the activity before startPayment opens the panel for it.
        activity.saveOrderState(order);
        activity.startPayment();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.binding.paymentPanel;
        Spinner cards = panel.findViewById(R.id.spinnerCard);
        View accept = panel.findViewById(R.id.btnAccept);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, cards.getCount());

        // The first click pays with the card the spinner starts on; accept is disabled while the
        // request runs and enabled again afterwards with the panel still shown, so that payment
        // did not go through.
        accept.performClick();
        assertFalse(accept.isEnabled());
        await("accept enabled", TIMEOUT, accept::isEnabled);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Choosing position 1 and paying again must hide the panel once the server answers.
        cards.setSelection(1);
        accept.performClick();
        await("panel hidden", TIMEOUT, () -> panel.getVisibility() == View.GONE);
    }
}
