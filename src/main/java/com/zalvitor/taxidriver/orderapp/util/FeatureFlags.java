package com.zalvitor.taxidriver.orderapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvitor.taxidriver.orderapp.App;

/**
 * The user's stored preferences and data, kept in SharedPreferences.
 */
public class FeatureFlags {
    private static final String PREFERENCES = "feature_flags";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return preferences().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        preferences().edit().putString(KEY_TOKEN, token).apply();
    }
}
