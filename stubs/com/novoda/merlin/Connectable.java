// Stand-in for Novoda Merlin (not served by a registry here): the callback for a regained connection.
package com.novoda.merlin;

public interface Connectable {
    void onConnect();
}
