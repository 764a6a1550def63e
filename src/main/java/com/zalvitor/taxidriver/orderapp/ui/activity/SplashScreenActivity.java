/*
 * Start-up activity. It makes sure a messaging token is stored, sets up a navigation host, and
 * turns a login response into the next screen. handleLoginResponse drops null, invalid or
 * incomplete responses and logs them. It then switches on the first response's action to start
 * ActivityMain, show a message, or navigate to profile creation or sign-in. The navigate methods
 * and handleLoginResponse all use the NavController found in onCreate.
 */
package com.zalvitor.taxidriver.orderapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.navigation.NavController;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zalvitor.taxidriver.orderapp.api.ApiResponse;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;
import core.debug.log.DebugLog;

public class SplashScreenActivity extends BaseActivity{
    private NavController navController;

    public void navigateToSplash(){
        navController.navigate(R.id.navigation_splash);
    }

    public void navigateToPermission(){
        navController.navigate(R.id.nav_action_splash_to_permission);
    }


    /**
     * Each guard returns early, so later steps may assume that data, its first response and its
     * action are all non-null.
     */
    public void handleLoginResponse(final ApiResponse data){
        if (data == null) {
            FirebaseCrashlytics.getInstance().log("handleLoginResponse null response");
            return;
        }

        if (!data.isValid()) {
            DebugLog.error("wrong response");
            return;
        }

        if(data.getFirstResponse() == null){
            FirebaseCrashlytics.getInstance().log("handleLoginResponse null first response");
            return;
        }

        DebugLog.debug("response action: " + data.getFirstResponse().getAction());

        if(data.getFirstResponse().getAction() == null){
            FirebaseCrashlytics.getInstance().log("handleLoginResponse null action");
            return;
        }


        // Every branch that leaves this screen also finishes the activity, so back does not return
        // to the splash. MESSAGE keeps the activity open with a dialog or toast.
        switch (data.getFirstResponse().getAction()) {
            case START:
                startActivity(new Intent(this, ActivityMain.class));
                finish();
                break;

            case MESSAGE:
                showMessage(data.getMessage());
                break;
            case GET_USER_DATA:
                navController.navigate(R.id.nav_activity_create_profile);
                finish();
                break;
            case REGISTER_USER:
                navController.navigate(R.id.startSignin);
                finish();
                break;

            case UNKNOWN:
                // For UNKNOWN, the action name the server sent is logged.
                DebugLog.error("unknown action: " + data.getFirstResponse().getActionName());
                break;
            default:
                DebugLog.error("unhandled action: " + data.getFirstResponse().getAction());
        }
    }

    @Override
    public void onBackPressed(){
        // Back finishes the activity instead of popping the navigation back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(FeatureFlags.getToken())) {
            // Fetched only when no token is stored. The result arrives asynchronously and is
            // written to FeatureFlags, the same place MyFirebaseMessagingService.onNewToken writes
            // to.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    instanceIdResult.getId();
                    FeatureFlags.setToken(instanceIdResult.getToken());
                }
            });
        }

        setLayoutNoLimits();

        setContentView(R.layout.activity_splash);
        // Looked up after setContentView, since the nav host fragment lives in activity_splash.
        navController = androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment_splash);


    }
}
