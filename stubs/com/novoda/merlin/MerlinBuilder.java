// Stand-in for Novoda Merlin (not served by a registry here): builds a Merlin.
package com.novoda.merlin;

import android.content.Context;

public class MerlinBuilder {
    boolean connectables;
    boolean disconnectables;

    public MerlinBuilder withConnectableCallbacks() {
        connectables = true;
        return this;
    }

    public MerlinBuilder withDisconnectableCallbacks() {
        disconnectables = true;
        return this;
    }

    public Merlin build(Context context) {
        return new Merlin(context.getApplicationContext(), connectables, disconnectables);
    }
}
