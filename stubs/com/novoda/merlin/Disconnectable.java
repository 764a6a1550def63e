// Stand-in for Novoda Merlin (not served by a registry here): the callback for a lost connection.
package com.novoda.merlin;

public interface Disconnectable {
    void onDisconnect();
}
