// Stand-in for Firebase Cloud Messaging's RemoteMessage (Google's servers are absent here): a push
// read from a Bundle laid out as FCM delivers one: "from", notification fields under "gcm.n." or
// "gcm.notification." ("...body"), and every other key not reserved by FCM ("google.", "gcm.",
// "from", "message_type", "collapse_key") as the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet())
            if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification."))
                return new Notification(bundle);
        return null;
    }

    public static class Notification {
        private final String body;

        Notification(Bundle bundle) {
            String body = bundle.getString("gcm.n.body");
            this.body = body != null ? body : bundle.getString("gcm.notification.body");
        }

        public String getBody() {
            return body;
        }
    }
}
