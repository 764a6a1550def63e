package com.zalvitor.taxidriver.orderapp.service;

import core.log.debug.DebugLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.q;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;

/**
 * Stores a non-empty data map in FeatureFlags is not done here; SplashScreenActivity still reads
 * FeatureFlags, where this class writes only the token.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * handleDataPayload runs only for a non-empty data map, and h() is checked for null before its
     * body is logged.
     */
    @Override
    public void r(q remoteMessage) {
        DebugLog.debug("From: " + remoteMessage.e());

        if (remoteMessage.d().size() > 0) {
            DebugLog.debug("Message data payload: " + remoteMessage.d());
            handleDataPayload();
        }

        if (remoteMessage.h() != null) {
            DebugLog.debug("Message Notification Body: " + remoteMessage.h().a());
        }

    }

    /**
     * The token is stored in FeatureFlags first, and SplashScreenActivity skips its own token
     * fetch while a non-empty token is stored.
     */
    @Override
    public void t(String token){
        DebugLog.debug("Refreshed token: " + token);
        FeatureFlags.setToken(token);
        sendTokenToServer(token);
    }

    private void handleDataPayload() {

    }

    private void sendTokenToServer(String token) {

    }
}
