/*
 * Opens SplashScreenActivity with location granted and checks its start destination and its
 * push-token handling: with no token stored it saves the one FirebaseInstanceId gives, and a token
 * already stored is kept.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.navigation.Navigation;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private SplashScreenActivity launch() {
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the main-thread tasks queued during creation before the tests read navigation or
        // the token.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensTheSplashScreenAndStoresAPushTokenWhenNoneIsStored() {
        SplashScreenActivity activity = launch();
        assertEquals(R.id.navigation_splash, Navigation.findNavController(activity, R.id.nav_host_fragment_splash)
                .getCurrentDestination().getId());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), FeatureFlags.getToken());
    }

    @Test
    public void keepsAStoredPushToken() {
        // Stored before the launch so the splash finds a token already present.
        FeatureFlags.setToken("stored");
        launch();
        assertEquals("stored", FeatureFlags.getToken());
    }
}
