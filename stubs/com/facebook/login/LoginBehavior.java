// Stand-in for the Facebook SDK's LoginBehavior (not served by a registry here): how a login is
// shown, through the Facebook app if installed, else a web dialog.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
