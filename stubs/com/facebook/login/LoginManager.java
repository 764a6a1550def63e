// Stand-in for the Facebook SDK's LoginManager (not served by a registry here). Facebook login is
// a sign-in service with no account here and neither the Facebook app nor its web dialog: a login
// ends as one the user closed. As in the SDK, the result comes back as an activity result to the
// fragment (request code 64206, RESULT_CANCELED, posted on the main looper), whose
// onActivityResult hands it to the CallbackManager, which calls the registered callback's onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** No login succeeds here, so there is never a session to end. */
    public void logOut() {
    }

    /** Neither the Facebook app nor its web dialog is here, so either behaviour ends the same. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED)
                callback.onCancel();
            else
                callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        });
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fragment.isAdded())
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        });
    }
}
