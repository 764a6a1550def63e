// Stand-in for Firebase instance id (Google's servers are absent here): an instance's id and push
// token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
