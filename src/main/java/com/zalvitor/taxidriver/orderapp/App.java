/*
 * Keeps the one Application object and the server's Config in static fields so any class can reach
 * them, and derives the avatar file and bitmap from the app's private files directory. onCreate
 * must run before getInstance, getAvatarFile, getAvatarBitmap or clearData is used, since they
 * read the instance set there. clearData drops FeatureFlags' stored data, the avatar file and the
 * config together. getLastLocation turns the passive provider's cached fix into a Coord.
 */
package com.zalvitor.taxidriver.orderapp;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.zalvitor.taxidriver.orderapp.gson.element.Config;
import com.zalvitor.taxidriver.orderapp.gson.element.Coord;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;

import java.io.File;

/**
 * The application: one instance per process, reachable from everywhere, holding the server's
 * config and the user's avatar file.
 */
public class App extends Application {
    /**
     * Set only in onCreate; null before it runs.
     */
    private static App instance;
    /**
     * Null until setConfig and again after clearData; isDestinationRequired reads it without a
     * null check.
     */
    private static Config config;

    public static App getInstance() {
        return instance;
    }

    public static Config getConfig() {
        return config;
    }

    public static void setConfig(Config value) {
        config = value;
    }

    public static File getAvatarFile() {
        // Builds a new File on each call; the file itself may not exist.
        return new File(instance.getFilesDir(), "avatar.png");
    }

    public static Bitmap getAvatarBitmap() {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getAvatarFile().getPath());
    }

    /**
     * Forgets the signed-in user: stored data, avatar and config.
     */
    public static void clearData() {
        FeatureFlags.clear();
        getAvatarFile().delete();
        config = null;
    }

    /**
     * The device's last known location, or null when there is none.
     */
    @SuppressLint("MissingPermission")
    public Coord getLastLocation() {
        // The passive provider returns only a fix already obtained by other requests and never
        // starts a new one, so the result can be null. Location permission is assumed; without it
        // the call throws SecurityException.
        Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location == null)
            return null;
        Coord coord = new Coord();
        coord.lat = location.getLatitude();
        coord.lng = location.getLongitude();
        return coord;
    }

    public boolean isDestinationRequired() {
        return config.isDestinationRequired();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate, so the static reference exists before any activity
        // or service is created.
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}
