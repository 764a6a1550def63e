// Stand-in for Novoda Merlin (not served by a registry here): answers whether the device is
// connected now, from ConnectivityManager.
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MerlinsBeard {
    private final Context context;

    MerlinsBeard(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        public MerlinsBeard build(Context context) {
            return new MerlinsBeard(context.getApplicationContext());
        }
    }
}
