package com.zalvitor.taxidriver.orderapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/**
 * The main screen against the server stand-in: a signed-in rider, the location permission, the
 * device's GPS at a point, ActivityMain launched; helpers to wait on it and read its map.
 */
public class MainScreens {
    private static ApiResponse answer;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Runs the main looper, where Volley answers, until the condition holds (15 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, Duration.ofSeconds(15), condition);
    }

    /** Runs the main looper, where Volley answers, until the condition holds (the timeout at most). */
    public static void await(String what, Duration timeout, BooleanSupplier condition) throws InterruptedException {
        for (long i = 0; i < timeout.toMillis() / 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * A new rider signed in on the server and the config of its reply stored, as the splash screen
     * does; the card database of an earlier test closed.
     */
    public static void signIn(String phone) throws Exception {
        AppDatabase.destroyInstance();
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ApiClient.requestSmsCode(phone, r -> answer = r, null);
        await("sms code", () -> answer != null);
        answer = null;
        ApiClient.verifySmsCode(phone, TaxiServer.smsCode(phone), r -> answer = r, null);
        await("signed in", () -> answer != null);
        App.setConfig(answer.getData(0, Config.class));
        answer = null;
    }

    public static void setLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** From the pickup map at the device's location, next, a search for the drop-off and its first result. */
    public static void toOrder(ActivityMain main, String dropoff) throws InterruptedException {
        await("pickup point", () -> main.obtainViewModel(PickupMapOrderStore.class).getSource().getValue() != null
                && main.obtainViewModel(PickupMapOrderStore.class).getSource().getValue().getType() != WaypointType.R_START);
        screen(main).requireView().findViewById(R.id.btnNext).performClick();
        pick(main, R.id.nav_fragment_dropoff_point, dropoff);
        await("order screen", () -> main.navController.getCurrentDestination().getId() == R.id.nav_fragment_order);
    }

    /** Types the text into the address search at destination and picks the first result. */
    public static void pick(ActivityMain main, int destination, String text) throws InterruptedException {
        await("search screen", () -> main.navController.getCurrentDestination().getId() == destination
                && screen(main).getView() != null && screen(main).getView().findViewById(R.id.cedAddress) != null);
        View search = screen(main).requireView();
        ((EditText) search.findViewById(R.id.cedAddress)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView results = search.findViewById(R.id.lvAddresses);
        await("results", () -> results.getCount() > 0);
        results.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ActivityMain launch() {
        return launch(ActivityMain.class, null);
    }

    /** The activity built and shown; close() closes it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Closes the activities this test launched, so that their screens' polling does not go on into later tests. */
    public static void close() {
        for (ActivityController<?> controller : launched)
            controller.close();
        launched.clear();
    }

    /** The screen the main navigation shows. */
    public static Fragment screen(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The markers on a screen's map, read from the stand-in map view. */
    public static List<Marker> markers(Fragment screen) {
        return markers(screen.getChildFragmentManager());
    }

    @SuppressWarnings("unchecked")
    public static List<Marker> markers(FragmentManager fragments) {
        SupportMapFragment map = (SupportMapFragment) fragments.findFragmentById(R.id.map);
        try {
            java.lang.reflect.Field field = map.requireView().getClass().getDeclaredField("markers");
            field.setAccessible(true);
            return new ArrayList<>((List<Marker>) field.get(map.requireView()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long tagged(List<Marker> markers, Class<?> type) {
        return markers.stream().filter(marker -> type.isInstance(marker.getTag())).count();
    }
}
