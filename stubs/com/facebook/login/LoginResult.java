// Stand-in for the Facebook SDK's LoginResult (not served by a registry here): what a successful
// login gives. No login succeeds here (no Facebook account), so none is made.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
