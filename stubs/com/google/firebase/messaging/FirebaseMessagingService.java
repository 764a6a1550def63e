// Stand-in for Firebase Cloud Messaging's service (Google's servers and the Play services app that
// deliver pushes are absent here): a message or a new token reaches a subclass only by a direct
// call of onMessageReceived or onNewToken. No one binds to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
