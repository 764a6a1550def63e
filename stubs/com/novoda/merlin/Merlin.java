// Stand-in for Novoda Merlin (not served by a registry here): tells registered callbacks when the
// connection comes and goes, from Android's connectivity broadcasts and ConnectivityManager.
package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final Context context;
    private final boolean connectables;
    private final boolean disconnectables;
    private final List<Connectable> connectableList = new ArrayList<>();
    private final List<Disconnectable> disconnectableList = new ArrayList<>();
    private BroadcastReceiver receiver;

    Merlin(Context context, boolean connectables, boolean disconnectables) {
        this.context = context;
        this.connectables = connectables;
        this.disconnectables = disconnectables;
    }

    public void bind() {
        if (receiver != null)
            return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Connected here means only that the active network reports itself connected,
                // whereas Merlin itself by default also pings an endpoint to confirm internet
                // access before calling onConnect.
                if (MerlinsBeard.isConnected(context)) {
                    for (Connectable connectable : new ArrayList<>(connectableList))
                        connectable.onConnect();
                } else {
                    for (Disconnectable disconnectable : new ArrayList<>(disconnectableList))
                        disconnectable.onDisconnect();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unbind() {
        if (receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
        connectableList.clear();
        disconnectableList.clear();
    }

    public void registerConnectable(Connectable connectable) {
        if (connectables)
            connectableList.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        if (disconnectables)
            disconnectableList.add(disconnectable);
    }

    public static class Builder extends MerlinBuilder {
    }
}
