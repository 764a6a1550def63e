// Stand-in for the Facebook SDK's FacebookSdk (not served by a registry here; Facebook's servers
// and app are absent). The real SDK learns the application from a ContentProvider merged in from
// its own manifest; no manifest is merged here, so the stand-in asks the running process for it.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
