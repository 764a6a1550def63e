/*
 * Drives the payment methods screen of ActivityMain under Robolectric against a TaxiServer started
 * on the port named in the api_url resource. Before each test the setup wipes the database, signs
 * one phone in through the SMS code round trip, stores the returned Config, grants fine location,
 * launches the main screen and opens the add-payment screen. The helpers find the bank card and
 * e-card sections by container id, type into form fields and read list rows. The tests cover
 * adding both kinds of card and seeing them offered at payment time, refusals, recreation of the
 * form, and the checks that enable Confirm.
 */
package com.zalvitor.taxidriver.orderapp.ui.fragment.drawer.payment;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static com.zalvitor.taxidriver.orderapp.MainScreens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.gson.element.OrderData;
import com.zalvitor.taxidriver.orderapp.model.db.AppDatabase;
import com.zalvitor.taxidriver.orderapp.presentation.viewmodel.OrderViewModel;
import com.zalvitor.taxidriver.orderapp.ui.activity.ActivityMain;
import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import taxiserver.TaxiServer;

/**
 * The payment methods screen against the server stand-in and its card processor.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    private static final String PHONE = "+36301112233";
    /**
     * Upper bound for every await in this class; a wait that is still false after 10 s fails the
     * test.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * Written by the ApiClient callbacks and read by await; it must be nulled between requests, or
     * the second wait would pass at once on the first reply.
     */
    private ApiResponse answer;
    private ActivityMain activity;

    @Before
    public void signInAndOpenPaymentMethods() throws Exception {
        // Dropping the database gives each test an empty card store, which the zero counts in the
        // tests rely on.
        AppDatabase.destroyInstance();
        // Uri.getPort returns -1 when the URL names no port, so api_url must carry one for the
        // server to listen where ApiClient connects.
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
        // The code has to be requested first, because verifySmsCode below sends the code the
        // server issued for this phone.
        ApiClient.requestSmsCode(PHONE, r -> answer = r, null);
        await("sms code", TIMEOUT, () -> answer != null);
        answer = null;
        ApiClient.verifySmsCode(PHONE, TaxiServer.smsCode(PHONE), r -> answer = r, null);
        await("signed in", TIMEOUT, () -> answer != null);
        // Element 0 of the sign-in reply is stored as the app's Config before launch, so the
        // activity starts with it in place.
        App.setConfig(answer.getData(0, Config.class));
        // Granted before launch so the activity starts with the permission already held.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = launch();
        activity.openAddPayment();
        // Runs the navigation queued by openAddPayment; without it the section views are not yet
        // attached and findViewById returns null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeActivities() {
        MainScreens.close();
    }

    @AfterClass
    public static void stopServer() {
        // The server stays up across the tests of the class and is stopped once here, while the
        // setup starts it again before each test.
        TaxiServer.stop();
    }

    private View section(int containerId) {
        return activity.findViewById(containerId);
    }

    /**
     * The adapter's item count reflects the data at once, without a layout pass.
     */
    private static RecyclerView.Adapter<?> list(View section) {
        return ((RecyclerView) section.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * Robolectric lays nothing out by itself, so the list is measured unbounded and laid out in
     * 1000 by 1000 px to create its child views; the index is a child index, matching the adapter
     * position only while the list is unscrolled and the row fits.
     */
    private static String row(View section, int position) {
        RecyclerView recycler = section.findViewById(R.id.recycler_view);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        return ((TextView) recycler.getChildAt(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the form's Confirm button, or null if the form did not open.
     */
    private View openBankcardForm() {
        section(R.id.bankcardContainer).findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.btnConfirm);
    }

    /**
     * The expiry is typed without a slash; the form shows it as "12/30", as the last test checks.
     */
    private void fillBankcardForm(String number) {
        type(R.id.edtCardNumber, number);
        type(R.id.edtCardHolderName, "ANNA KOVACS");
        type(R.id.edtCardExpiry, "1230");
        type(R.id.edtCardChecksum, "123");
    }

    @Test
    public void addsABankcardAndAnEcardAndOffersThemForPayment() throws Exception {
        // Zero only because the setup destroyed the database.
        assertEquals(0, list(section(R.id.bankcardContainer)).getItemCount());
        openBankcardForm();
        fillBankcardForm("4111111111111111");
        activity.findViewById(R.id.btnConfirm).performClick();
        // The form closing, its Confirm button gone from the hierarchy, is the sign that the card
        // was accepted and stored.
        await("form closed", TIMEOUT, () -> activity.findViewById(R.id.btnConfirm) == null);
        assertEquals(1, list(section(R.id.bankcardContainer)).getItemCount());
        // The stored row masks all but the last four digits and appends the card brand.
        assertEquals("xxxx-xxxx-xxxx-1111 VISA", row(section(R.id.bankcardContainer), 0));

        section(R.id.ecardContainer).findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the bank card form, adding an e-card moves to its own navigation destination.
        assertEquals(R.id.nav_fragment_add_ecard, activity.navController.getCurrentDestination().getId());
        type(R.id.edtEcardNumber, "6011000990139424");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving returns to the add-payment destination, where the e-card list is read again.
        await("payment methods", TIMEOUT, () -> activity.navController.getCurrentDestination().getId() == R.id.nav_fragment_add_payment);
        assertEquals(1, list(section(R.id.ecardContainer)).getItemCount());
        assertEquals("xxxx-9424", row(section(R.id.ecardContainer), 0));
        assertEquals(1, list(section(R.id.bankcardContainer)).getItemCount());

        // An order at PAYMENT_REQUEST with a 1500 HUF price is put straight into the view model,
        // so startPayment opens the payment panel without a ride.
        activity.obtainViewModel(OrderViewModel.class).setOrder(new Gson().fromJson(
                "{status: PAYMENT_REQUEST, prices: [{value: 1500, currency: HUF}]}", OrderData.class));
        activity.startPayment();
        Spinner cards = activity.binding.paymentPanel.findViewById(R.id.spinnerCard);
        // Both kinds of card are offered, the bank card first and the e-card second.
        assertEquals(2, cards.getCount());
        assertEquals("xxxx-xxxx-xxxx-1111 VISA", cards.getItemAtPosition(0));
        assertEquals("xxxx-9424", cards.getItemAtPosition(1));
        assertTrue(activity.binding.paymentPanel.findViewById(R.id.btnAccept).isEnabled());
    }

    @Test
    public void aNumberTheProcessorRefusesShowsItsErrorAndStoresNothing() throws Exception {
        openBankcardForm();
        // Differs from the accepted number only in its last digit; the processor is expected to
        // refuse it with its 400 error text.
        fillBankcardForm("4111111111111112");
        activity.findViewById(R.id.btnConfirm).performClick();
        await("toast", TIMEOUT, () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_sumup_400), ShadowToast.getTextOfLatestToast());
        // A refusal stores nothing and leaves the form open so the user can try again.
        assertEquals(0, AppDatabase.getInstance(activity).cardDao().count());
        assertTrue(activity.findViewById(R.id.btnConfirm).isShown());
    }

    @Test
    public void aRefusedEcardShowsTheServersMessageAndStoresNothing() throws Exception {
        section(R.id.ecardContainer).findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.edtEcardNumber, "6011000990139425");
        activity.findViewById(R.id.btnSave).performClick();
        await("toast", TIMEOUT, () -> ShadowToast.getLatestToast() != null);
        // The server's own message is shown verbatim in the toast.
        assertEquals("E-card refused: the number is invalid or already stored.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppDatabase.getInstance(activity).cardDao().count());
        assertTrue(activity.findViewById(R.id.btnSave).isShown());
    }

    @Test
    public void theCardFormRecreatedByTheSystemRestartsAtTheSplash() {
        openBankcardForm();
        // recreate stands for the system rebuilding the activity; instead of restoring the form
        // the app is expected to start SplashScreenActivity.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(App.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmIsEnabledOnlyWhenNumberExpiryCheckCodeAndHolderPass() {
        View confirm = openBankcardForm();
        // An empty form keeps Confirm disabled.
        assertFalse(confirm.isEnabled());
        fillBankcardForm("4111111111111111");
        // The number is regrouped in fours as it is typed.
        assertEquals("4111 1111 1111 1111", ((TextView) activity.findViewById(R.id.edtCardNumber)).getText().toString());
        assertEquals("12/30", ((TextView) activity.findViewById(R.id.edtCardExpiry)).getText().toString());
        assertTrue(confirm.isEnabled());

        // Each step below breaks one field while the rest stay valid: month 13, a two-digit check
        // code, an empty holder, then a 12-digit number, each disabling Confirm again.
        type(R.id.edtCardExpiry, "13/30");
        assertFalse(confirm.isEnabled());
        type(R.id.edtCardExpiry, "12/30");
        type(R.id.edtCardChecksum, "12");
        assertFalse(confirm.isEnabled());
        type(R.id.edtCardChecksum, "123");
        type(R.id.edtCardHolderName, "");
        assertFalse(confirm.isEnabled());
        type(R.id.edtCardHolderName, "ANNA KOVACS");
        type(R.id.edtCardNumber, "411111111111");
        assertFalse(confirm.isEnabled());
    }
}
