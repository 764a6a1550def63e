package core.debug.log;

import android.util.Log;

/**
 * The app's own debug log, written to the Android log under one tag.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(Throwable throwable, String message) {
        Log.e(TAG, message, throwable);
    }
}
