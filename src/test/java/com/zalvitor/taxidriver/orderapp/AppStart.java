/*
 * Runs once, with no assertions, as a smoke test of the launch path, and reports where the app
 * ends up.
 */
package com.zalvitor.taxidriver.orderapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.zalvitor.taxidriver.orderapp.ui.activity.SplashScreenActivity;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import taxiserver.TaxiServer;

/**
 * Starts the app as a user does, with Robolectric standing for the phone and the server stand-in
 * beside it: launches the splash screen, follows the screens it opens until they settle, prints
 * the screen reached and writes its screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Serving on the port from api_url makes the app's requests reach TaxiServer.
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
        // Granting location up front keeps the app from stopping at a permission prompt.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Fifty rounds of looper idling and 100 ms sleeps give the app about five seconds; each
        // activity the current one starts is built and set up in turn, so a chain of launches is
        // followed and only the latest is kept.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
            if (next != null)
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            Thread.sleep(100);
        }
        // The primary fragment of the navigation host is the visible screen; it stays null when
        // the activity has no NavHostFragment.
        Fragment screen = null;
        for (Fragment host : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (host instanceof NavHostFragment)
                screen = host.getChildFragmentManager().getPrimaryNavigationFragment();
        System.out.println("Screen reached: " + activity.getClass().getSimpleName()
                + (screen == null ? "" : " / " + screen.getClass().getSimpleName()));

        // The decor view must be laid out with a nonzero size, since createBitmap throws on zero
        // width or height.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // Reached only when nothing above threw.
        TaxiServer.stop();
    }
}
