// Stand-in for the Facebook SDK's GraphRequest (not served by a registry here): a GET of the
// user's own Graph API node (/me) with the token and parameters, on a background thread; the
// answer goes to the callback on the main looper. Only reachable after a login, which no account
// here allows; Facebook's servers are not reachable from here either.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Uri.Builder uri = Uri.parse("https://graph.facebook.com/me").buildUpon()
                .appendQueryParameter("access_token", accessToken.getToken());
        for (String key : parameters.keySet())
            uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        String url = uri.build().toString();
        new Thread(() -> {
            String raw = null, error;
            JSONObject object = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                boolean ok = connection.getResponseCode() < 400;
                try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                    raw = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                error = ok ? null : "HTTP " + connection.getResponseCode() + ": " + raw;
                object = ok ? new JSONObject(raw) : null;
            } catch (IOException | JSONException e) {
                error = e.toString();
            }
            JSONObject result = object;
            GraphResponse response = new GraphResponse(error == null ? raw : null, error);
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, response));
        }, "GraphRequest").start();
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
