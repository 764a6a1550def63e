/*
 * Runs the start-up flows through SplashScreenActivity, ActivityCommonSigninAndProfile,
 * ActivityPhoneNumbers and ActivityMain under Robolectric, with a TaxiServer started before and
 * stopped after each test. Robolectric records the intents an activity starts without launching
 * them, so launchNext takes the next recorded intent and launches its class through MainScreens;
 * chaining it lets a test follow splash, sign-in, profile and main screen in order. signIn reaches
 * the signed-in state through ApiClient directly, and openEditProfile builds on it to open the
 * edit-profile screen. All waits go through MainScreens.await with TIMEOUT.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import static com.zalvitor.taxidriver.orderapp.MainScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.MainScreens;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileRequest;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileSettings;
import com.zalvitor.taxidriver.orderapp.service.MyFirebaseMessagingService;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import taxiserver.TaxiServer;

/**
 * The start, sign-in, create and edit profile and push token paths, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SigninAndProfileTest {
    private static final String PHONE = "+15550100";
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    @Before
    public void setUp() throws Exception {
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        MainScreens.close();
        TaxiServer.stop();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launchNext() throws Exception {
        Intent[] next = new Intent[1];
        // The poll both checks and fetches: getNextStartedActivity removes the intent from
        // Robolectric's queue, so once one is found the first clause keeps it and no further
        // intent is taken.
        await("next activity", TIMEOUT, () -> next[0] != null || (next[0] = shadowOf(App.getInstance()).getNextStartedActivity()) != null);
        // The intent's component class name decides which activity is built; the cast to T relies
        // on the caller expecting that type.
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return (T) MainScreens.launch(type, next[0]);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String headerName(ActivityMain main) throws Exception {
        TextView name = main.binding.navView.getHeaderView(0).findViewById(R.id.tvNavHeaderUserName);
        // The header name is filled in later, so this waits until it has text before reading it.
        await("header name", TIMEOUT, () -> name.getText().length() > 0);
        return name.getText().toString();
    }

    /** Signs in with PHONE through the API, with a profile unless named null. */
    private static void signIn(String firstName) throws Exception {
        // A one-element array because the lambdas cannot assign a local variable; it is reset
        // before each request so an earlier answer does not count.
        boolean[] done = new boolean[1];
        // Only the success callback is given, and it is the one that sets the flag.
        ApiClient.requestSmsCode(PHONE, r -> done[0] = true, null);
        await("answer", TIMEOUT, () -> done[0]);
        done[0] = false;
        ApiClient.verifySmsCode(PHONE, TaxiServer.smsCode(PHONE), r -> done[0] = true, null);
        await("answer", TIMEOUT, () -> done[0]);
        // A null name stops after verification and leaves the account without a profile, which
        // signedInUserWithoutProfileGoesToCreateProfile relies on.
        if (firstName == null)
            return;
        done[0] = false;
        ApiClient.updateProfile(new ProfileRequest(firstName, "Kovács", "anna@example.com", PHONE, null,
                new ProfileSettings(true, true)), r -> done[0] = true, null);
        await("answer", TIMEOUT, () -> done[0]);
    }

    private static ActivityCommonSigninAndProfile signinScreen() {
        // The "nav" extra selects the sign-in navigation graph, so the phone form opens without
        // going through the splash.
        return Robolectric.buildActivity(ActivityCommonSigninAndProfile.class,
                new Intent().putExtra("nav", R.navigation.nav_graph_signin)).setup().get();
    }

    private static ActivityMain openEditProfile() throws Exception {
        signIn("Anna");
        // With a signed-in user who has a profile, the splash is expected to start ActivityMain,
        // which launchNext picks up.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ActivityMain main = launchNext();
        headerName(main);
        // Clicking the header opens edit profile; its Save button appears only once that screen's
        // view exists.
        main.binding.navView.getHeaderView(0).performClick();
        await("edit profile", TIMEOUT, () -> main.findViewById(R.id.tvButtonSave) != null);
        return main;
    }

    @Test
    public void newUserSignsInAndCreatesProfile() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ActivityCommonSigninAndProfile signin = launchNext();
        // The digits are typed with a space and without the country prefix, yet the code is looked
        // up for PHONE below, so the form has to produce PHONE from this input.
        type(signin, R.id.edtPhoneNumber, "555 0100");
        signin.findViewById(R.id.btnNext).performClick();
        await("code screen", TIMEOUT, () -> signin.findViewById(R.id.edtSmsCode) != null);
        type(signin, R.id.edtSmsCode, TaxiServer.smsCode(PHONE));
        signin.findViewById(R.id.btnVerify).performClick();

        // After verification a new user is sent to a second activity, the profile form.
        ActivityCommonSigninAndProfile profile = launchNext();
        type(profile, R.id.edtFirstName, "Anna");
        type(profile, R.id.edtSurName, "Kovács");
        // Submit stays disabled with only the names filled in; the email enables it.
        assertFalse(profile.findViewById(R.id.btnSubmit).isEnabled());
        type(profile, R.id.edtEmail, "anna@example.com");
        profile.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Anna Kovács", headerName(launchNext()));
        // The locally stored push token must also be the one the server received for PHONE.
        assertNotNull(FeatureFlags.getToken());
        assertEquals(FeatureFlags.getToken(), TaxiServer.pushToken(PHONE));
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeScreen() throws Exception {
        ActivityCommonSigninAndProfile signin = signinScreen();
        type(signin, R.id.edtPhoneNumber, "5550100");
        signin.findViewById(R.id.btnNext).performClick();
        await("code screen", TIMEOUT, () -> signin.findViewById(R.id.edtSmsCode) != null);
        type(signin, R.id.edtSmsCode, "wrong");
        signin.findViewById(R.id.btnVerify).performClick();
        // A wrong code is refused with a toast, and no activity is started.
        await("refusal", TIMEOUT, () -> "The code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    @Test
    public void missingLocationPermissionIsAskedBeforeTheStart() throws Exception {
        // Denied first so the splash has to ask for the permission before moving on.
        shadowOf(App.getInstance()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the queued main-thread tasks so the permission prompt with btnAllow is in place.
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.btnAllow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Removes the intent recorded for the system permission dialog so that launchNext sees the
        // activity started after the answer.
        shadowOf(App.getInstance()).getNextStartedActivity(); // the system permission dialog
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Replays the system's answer; 0 is PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(launchNext() instanceof ActivityCommonSigninAndProfile);
    }

    @Test
    public void suspendedUserSeesTheServersMessage() throws Exception {
        signIn("Anna");
        // Suspended after sign-in, so the splash gets a refusal and shows the server's message in
        // a dialog instead of starting a screen.
        TaxiServer.suspend(PHONE);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        await("message", TIMEOUT, () -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    @Test
    public void knownUserStartsOnTheMainScreen() throws Exception {
        signIn("Anna");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertEquals("Anna Kovács", headerName(launchNext()));
    }

    @Test
    public void signedInUserWithoutProfileGoesToCreateProfile() throws Exception {
        signIn(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // btnSubmit exists only on the create-profile form.
        assertTrue(launchNext().findViewById(R.id.btnSubmit) != null);
    }

    @Test
    public void termsOpenWithoutTheBottomBarAndBackOrUpReturnsToThePhoneForm() throws Exception {
        ActivityCommonSigninAndProfile signin = signinScreen();
        // The first pass goes back with Back and the second with the toolbar's Up, each once from
        // the terms page and once from the code screen.
        for (boolean up : new boolean[]{false, true}) {
            signin.findViewById(R.id.tvTerms).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(signin.getString(R.string.text_terms), ((TextView) signin.findViewById(R.id.tvText)).getText().toString());
            // The terms page hides the bottom bar; returnToPhoneForm checks that it comes back.
            assertEquals(View.GONE, signin.findViewById(R.id.bottomNavigation).getVisibility());
            returnToPhoneForm(signin, up);
            type(signin, R.id.edtPhoneNumber, "5550100");
            signin.findViewById(R.id.btnNext).performClick();
            await("code screen", TIMEOUT, () -> signin.findViewById(R.id.edtSmsCode) != null);
            returnToPhoneForm(signin, up);
        }
    }

    private static void returnToPhoneForm(ActivityCommonSigninAndProfile signin, boolean up) {
        if (up)
            shadowOf(signin).clickMenuItem(android.R.id.home);
        else
            signin.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back and Up must pop within the activity's navigation rather than finish it.
        assertFalse(signin.isFinishing());
        assertTrue(signin.findViewById(R.id.edtPhoneNumber).isShown());
        assertEquals(View.VISIBLE, signin.findViewById(R.id.bottomNavigation).getVisibility());
    }

    @Test
    public void countryCodeIsPickedAfterFiltering() throws Exception {
        ActivityCommonSigninAndProfile signin = signinScreen();
        signin.findViewById(R.id.tvCountryCode).performClick();
        // The country picker is started for a result; Robolectric only records it, so it is built
        // here from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(signin).getNextStartedActivityForResult();
        ActivityPhoneNumbers numbers = Robolectric.buildActivity(ActivityPhoneNumbers.class, pick.intent).setup().get();
        ListView list = numbers.findViewById(R.id.list);
        ((SearchView) numbers.findViewById(R.id.search)).setQuery("germ", true);
        await("one country", TIMEOUT, () -> list.getCount() == 1);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));

        assertTrue(numbers.isFinishing());
        // Passes the picker's result code back with no data intent; the "+49" check below is what
        // shows the picked country reached the form.
        shadowOf(signin).receiveResult(pick.intent, shadowOf(numbers).getResultCode(), null);
        assertEquals("+49", ((TextView) signin.findViewById(R.id.tvCountryCode)).getText().toString());
    }

    /** Native graphics, as the start draws: decoding the saved photo reads java.io internals there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editedProfileWithPhotoIsOnTheDrawerHeader() throws Exception {
        ActivityMain main = openEditProfile();
        // An 8x8 PNG in the cache directory serves as the photo the picker returns.
        File photo = new File(App.getInstance().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.rlPhoto).performClick();
        // Answers the request the photo click started with RESULT_OK and the file's URI.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        type(main, R.id.edtFirstName, "Bea");
        // Changing the first name enables Save.
        assertTrue(main.findViewById(R.id.tvButtonSave).isEnabled());
        main.findViewById(R.id.tvButtonSave).performClick();

        // The stored first name changes once the save completes; the header and the avatar file
        // are checked only after that.
        await("profile saved", TIMEOUT, () -> "Bea".equals(FeatureFlags.getFirstName()));
        assertEquals("Bea Kovács", headerName(main));
        assertTrue(App.getAvatarFile().exists());

        // Reopening the editor must show the saved avatar.
        main.binding.navView.getHeaderView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ivAvatar).isShown());
        // A fresh start through the splash must load the saved avatar into the drawer header's
        // image.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ActivityMain again = launchNext();
        ImageView header = again.binding.navView.getHeaderView(0).findViewById(R.id.ivNavHeader);
        await("header photo", TIMEOUT, () -> header.getDrawable() != null);
    }

    @Test
    public void otherLanguageRestartsThroughTheSplash() throws Exception {
        ActivityMain main = openEditProfile();
        ((Spinner) main.findViewById(R.id.spLanguage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launchNext() instanceof SplashScreenActivity);
        assertEquals("hu", launchNext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void logoutReturnsToTheSplashScreen() throws Exception {
        ActivityMain main = openEditProfile();
        main.findViewById(R.id.btnLogout).performClick();
        // Logout asks for confirmation; confirming brings up a second dialog, and confirming that
        // one too ends the session.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("next dialog", TIMEOUT, () -> ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(launchNext() instanceof SplashScreenActivity);
        // The stored first name is cleared to empty text on logout.
        assertEquals("", FeatureFlags.getFirstName());
    }

    @Test
    public void newPushTokenIsStoredAndSent() throws Exception {
        signIn(null);
        // Robolectric builds the service, and the test calls onNewToken as the messaging system
        // would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-2");
        assertEquals("token-2", FeatureFlags.getToken());
        // The local store changes at once, but the server receives the token later, so this waits
        // for it.
        await("token sent", TIMEOUT, () -> "token-2".equals(TaxiServer.pushToken(PHONE)));
    }
}
