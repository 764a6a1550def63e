// Stand-in for the Facebook SDK's AccessToken (not served by a registry here): the token a
// successful login gives. No login succeeds here (no Facebook account), so none is made.
package com.facebook;

public final class AccessToken {
    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
