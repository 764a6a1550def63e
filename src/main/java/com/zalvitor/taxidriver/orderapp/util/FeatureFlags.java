/*
 * Wraps one private SharedPreferences file, reopened through App.getInstance() on each call, with
 * a getter and setter per key. Writes use apply, so they are saved in the background, but the next
 * read in the process already sees them. The current user is spread across the first-name,
 * last-name and e-mail keys and rebuilt from them on demand. The token, phone, first-launch flag
 * and two settings sit beside it, and clear() wipes them all.
 */
package com.zalvitor.taxidriver.orderapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;

/**
 * The user's stored preferences and data, kept in SharedPreferences.
 */
public class FeatureFlags {
    /**
     * Renaming this file name or any key below loses values already stored under the old name.
     */
    private static final String PREFERENCES = "feature_flags";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_EMAIL_ENABLED = "email_enabled";
    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";

    private static SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Also resets the first-launch flag, so isFirstLaunch returns true again afterwards, and the
     * token then reads as null.
     */
    public static void clear() {
        preferences().edit().clear().apply();
    }

    public static String getToken() {
        return preferences().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        preferences().edit().putString(KEY_TOKEN, token).apply();
    }

    public static UserProfile getCurrentUser() {
        // Keys never written come back as empty strings. The phone is not part of the built
        // profile, and the fourth argument is null.
        return new UserProfile(getFirstName(), getLastName(), getEmail(), null);
    }

    public static void setCurrentUser(UserProfile user) {
        // The user must not be null; each field is written with its own apply.
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setEmail(user.getEmail());
    }

    /**
     * True only the first time it is asked.
     */
    public static boolean isFirstLaunch() {
        // The flag is read, then set to false, so the first call after install or clear() gets
        // true and every later call gets false.
        boolean firstLaunch = preferences().getBoolean(KEY_FIRST_LAUNCH, true);
        preferences().edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        return firstLaunch;
    }

    public static String getFirstName() {
        return preferences().getString(KEY_FIRST_NAME, "");
    }

    public static void setFirstName(String value) {
        preferences().edit().putString(KEY_FIRST_NAME, value).apply();
    }

    public static String getLastName() {
        return preferences().getString(KEY_LAST_NAME, "");
    }

    public static void setLastName(String value) {
        preferences().edit().putString(KEY_LAST_NAME, value).apply();
    }

    public static String getEmail() {
        return preferences().getString(KEY_EMAIL, "");
    }

    public static void setEmail(String value) {
        preferences().edit().putString(KEY_EMAIL, value).apply();
    }

    public static String getPhone() {
        return preferences().getString(KEY_PHONE, "");
    }

    public static void setPhone(String value) {
        preferences().edit().putString(KEY_PHONE, value).apply();
    }

    public static boolean isEmailEnabled() {
        return preferences().getBoolean(KEY_EMAIL_ENABLED, false);
    }

    public static void setEmailEnabled(boolean value) {
        preferences().edit().putBoolean(KEY_EMAIL_ENABLED, value).apply();
    }

    public static boolean isNotificationEnabled() {
        return preferences().getBoolean(KEY_NOTIFICATION_ENABLED, false);
    }

    public static void setNotificationEnabled(boolean value) {
        preferences().edit().putBoolean(KEY_NOTIFICATION_ENABLED, value).apply();
    }
}
