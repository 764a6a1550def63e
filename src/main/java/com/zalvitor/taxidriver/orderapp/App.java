package com.zalvitor.taxidriver.orderapp;

import android.app.Application;

/**
 * The application: one instance per process, reachable from everywhere.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
