/*
 * Runs the map screens of the ordering app under Robolectric, each test signing in its own phone
 * through MainScreens before launching. A test places the device with setLocation, then waits with
 * await for map markers, counted with tagged by the class of their tag, so pickup points
 * (Waypoint) and cars (CarItem) are told apart. It covers the pickup list and tutorial through to
 * the order screen's price, returning to the pickup map from the drop-off search, the service area
 * flags, and ActivityOrder started directly from two waypoints.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.pickup;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static com.zalvitor.taxidriver.orderapp.MainScreens.launch;
import static com.zalvitor.taxidriver.orderapp.MainScreens.markers;
import static com.zalvitor.taxidriver.orderapp.MainScreens.screen;
import static com.zalvitor.taxidriver.orderapp.MainScreens.setLocation;
import static com.zalvitor.taxidriver.orderapp.MainScreens.signIn;
import static com.zalvitor.taxidriver.orderapp.MainScreens.tagged;
import static com.zalvitor.taxidriver.orderapp.MainScreens.toOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapSurface;
import com.google.gson.Gson;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.gson.element.CarItem;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.model.db.CardEntity;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.PickupMapOrderStore;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityOrder;
import com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.FragmentServiceArea;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    @After
    public void closeActivities() {
        // Closes the activities launched through MainScreens so the next test starts with none.
        MainScreens.close();
    }

    @Test
    public void pickupMapListsThePickupPointsNearTheDeviceAndDrawsTheCars() throws Exception {
        signIn("+36301000001");
        // Raw SQL stores a card row past the DAO, so the test can check how the DAO maps it: the
        // token column comes back as the card id and taxiCard 1 as the type TAXICARD.
        AppDatabase.getInstance(App.getInstance()).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO saved_card (number, name, token, taxiCard) VALUES (?, ?, ?, 1)",
                new Object[]{"xxxx-1111", "12/30", "ecard_1"});
        ActivityMain main = launch();
        FragmentPickup pickup = (FragmentPickup) screen(main);
        // The location is set after launch; the pickup list and the car markers below appear only
        // after it.
        setLocation(47.5005, 19.0840);
        RecyclerView list = pickup.requireView().findViewById(R.id.rvPickup);
        await("pickup points", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        await("cars", () -> tagged(markers(pickup), CarItem.class) > 0);
        // The two pickup points are also drawn as two Waypoint markers.
        assertEquals(2, tagged(markers(pickup), Waypoint.class));
        // Lays the list out so its first child view exists and can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Keleti, main entrance", ((TextView) list.getChildAt(0)).getText().toString());

        CardEntity card = AppDatabase.getInstance(App.getInstance()).cardDao().getAll().get(0);
        assertEquals("ecard_1", card.getCardId());
        assertEquals("TAXICARD", card.getCardType());
        // The first Got it moves the tutorial to step 2, the second hides the whole overlay.
        View tutorial = pickup.requireView().findViewById(R.id.tutorialOverlay);
        pickup.requireView().findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.VISIBLE, pickup.requireView().findViewById(R.id.rlTutorialStep2).getVisibility());
        pickup.requireView().findViewById(R.id.btnGotIt).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());


        // toOrder searches "heroes"; the chosen destination lands in PickupMapOrderStore, which
        // the next assertion reads.
        toOrder(main, "heroes");
        assertEquals("Heroes' Square", main.obtainViewModel(PickupMapOrderStore.class).getDestination().getValue()
                .getPlace().getAddress().getName());
        FragmentOrder order = (FragmentOrder) screen(main);
        TextView price = order.requireView().findViewById(R.id.tvPrice);
        // The order screen shows a range in HUF with comma-grouped numbers; it is filled once the
        // route reply arrives.
        await("price", () -> price.getText().toString().matches("[0-9,]+ HUF - [0-9,]+ HUF"));
        // The order screen draws two Waypoint markers of its own.
        assertEquals(2, tagged(markers(order), Waypoint.class));
    }

    @Test
    public void backOnThePickupMapTheCameraIsOnThePickupAndTheCarsAreDrawn() throws Exception {
        signIn("+36301000004");
        ActivityMain main = launch();
        FragmentPickup pickup = (FragmentPickup) screen(main);
        setLocation(47.5005, 19.0840);
        await("cars", () -> tagged(markers(pickup), CarItem.class) > 0);
        // The car count is kept so the return can be checked against the same number.
        long cars = tagged(markers(pickup), CarItem.class);
        pickup.requireView().findViewById(R.id.btnNext).performClick();
        // Waits until the pickup's view is destroyed, not just covered, so the return really
        // rebuilds it.
        await("drop-off search", () -> screen(main) != pickup && screen(main).getView() != null && pickup.getView() == null);
        // With the pickup view gone nothing observes the markers, so the observers follow the
        // view's lifecycle and do not leak.
        assertFalse(main.obtainViewModel(PickupMapOrderStore.class).getMarkers().hasObservers());
        main.onBackPressed();
        await("pickup map", () -> screen(main) == pickup && pickup.getView() != null);
        await("cars again", () -> tagged(markers(pickup), CarItem.class) == cars);
        LatLng at = main.obtainViewModel(PickupMapOrderStore.class).getSource().getValue().getPlace().getCoordinates().toLatLng();
        // The camera is read from the map fragment's view as a MapSurface; 1e-4 degrees is the
        // allowed gap from the stored pickup.
        LatLng camera = ((MapSurface) pickup.getChildFragmentManager().findFragmentById(R.id.map).requireView()).getCameraPosition().target;
        assertEquals(at.latitude, camera.latitude, 1e-4);
        assertEquals(at.longitude, camera.longitude, 1e-4);
        assertEquals(2, tagged(markers(pickup), Waypoint.class));
    }

    @Test
    public void serviceAreasShowOneFlagPerArea() throws Exception {
        signIn("+36301000002");
        ActivityMain main = launch();
        main.onNavigationItemSelected(main.binding.navView.getMenu().findItem(R.id.nav_fragment_service_area));
        // Four flags are expected, one per service area.
        await("flags", () -> screen(main) instanceof FragmentServiceArea && markers(screen(main)).size() == 4);
    }

    @Test
    public void orderSummaryShowsThePriceRangeAndRideTimeOfTheRoute() throws Exception {
        signIn("+36301000003");
        // ActivityOrder is built straight from pickup (pp) and drop-off (dp) extras, without going
        // through the map screens.
        Intent intent = new Intent(App.getInstance(), ActivityOrder.class)
                .putExtra("pp", waypoint(47.4979, 19.0546)).putExtra("dp", waypoint(47.5150, 19.0778));
        ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class, intent).setup().get();
        TextView price = order.findViewById(R.id.tvPrice);
        // This screen shows the range as bare numbers, unlike FragmentOrder's HUF format.
        await("price range", () -> price.getText().toString().matches("[0-9]+ - [0-9]+"));
        // Markers are counted through the activity's fragment manager; one is expected.
        assertEquals(1, markers(order.getSupportFragmentManager()).size());
        assertEquals("~8 min", ((TextView) order.findViewById(R.id.tvRideTime)).getText().toString());
    }

    /**
     * Gson parses the unquoted names and values leniently; every waypoint gets type P_VALID and
     * address name A, with only its coordinates varying.
     */
    private static Waypoint waypoint(double lat, double lng) {
        return new Gson().fromJson("{type: P_VALID, place: {address: {name: A}, coordinates: {lat: " + lat
                + ", lng: " + lng + "}}}", Waypoint.class);
    }
}
