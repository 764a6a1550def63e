/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages are logged, and a non-empty data
 * map is also passed to handleDataPayload. Each refreshed token is first stored through
 * FeatureFlags and then uploaded with ApiClient.sendPushToken. SplashScreenActivity reads the same
 * FeatureFlags token and fills it in when it is empty.
 */
package com.zalvitor.taxidriver.orderapp.service;

import core.debug.log.DebugLog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvitor.taxidriver.orderapp.api.ApiClient;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * handleDataPayload runs only for a non-empty data map, and getNotification() is checked for null before its
     * body is logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.debug("From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            DebugLog.debug("Message data payload: " + remoteMessage.getData());
            handleDataPayload();
        }

        if (remoteMessage.getNotification() != null) {
            DebugLog.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    @Override
    public void onNewToken(String token){
        DebugLog.debug("Refreshed token: " + token);
        FeatureFlags.setToken(token);
        // Runs after setToken, so the locally stored token is already current when the upload
        // begins.
        sendTokenToServer(token);
    }

    private void handleDataPayload() {

    }

    private void sendTokenToServer(String token) {
        // Both callback arguments are null, so the upload's success or failure is not observed
        // here.
        ApiClient.sendPushToken(token, null, null);
    }
}
