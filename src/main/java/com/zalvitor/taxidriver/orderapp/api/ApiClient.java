package com.zalvitor.taxidriver.orderapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileRequest;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.util.FeatureFlags;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's server calls, one method each, sent with Volley to the address of the api_url setting
 * and answered on the main thread. The rider is known by the session key the server hands out when
 * the SMS code is verified (header X-Session); it is kept here and sent with every call, and the
 * server clears it on logout.
 */
public final class ApiClient {
    private static final String SESSION = "session";
    private static final Gson GSON = new Gson();
    private static RequestQueue queue;
    private static Context queueContext;

    private ApiClient() {
    }

    private static Context context() {
        return App.getInstance();
    }

    private static SharedPreferences preferences() {
        return context().getSharedPreferences("api", Context.MODE_PRIVATE);
    }

    /** One queue per application instance; replies are never cached. Timer threads call too. */
    private static synchronized RequestQueue queue() {
        if (queueContext != context()) {
            if (queue != null)
                queue.stop();
            queueContext = context();
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    private static void call(int method, String path, Object body, Response.Listener<ApiResponse> listener,
                             Response.ErrorListener errorListener) {
        queue().add(new ApiRequest(method, context().getString(R.string.api_url) + path, body, listener, errorListener));
    }

    private static String at(LatLng point) {
        return "?lat=" + point.latitude + "&lng=" + point.longitude;
    }

    private static JsonObject route(Waypoint[] waypoints, Order order) {
        JsonObject body = new JsonObject();
        body.add("waypoints", GSON.toJsonTree(waypoints));
        body.add("order", GSON.toJsonTree(order));
        return body;
    }

    private static JsonObject value(String name, Object value) {
        JsonObject body = new JsonObject();
        body.add(name, GSON.toJsonTree(value));
        return body;
    }

    /**
     * The first call of a start. The first result's action is START (signed in, profile
     * complete), GET_USER_DATA (profile missing), REGISTER_USER (not signed in) or MESSAGE (see
     * the message). Data: 0 the Config, 1 the UserProfile when signed in.
     */
    public static void login(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.POST, "login", null, listener, errorListener);
    }

    /** Has an SMS code sent to the phone number (digits, optionally after a +). */
    public static void requestSmsCode(String phone, Response.Listener<ApiResponse> listener,
                                      Response.ErrorListener errorListener) {
        call(Request.Method.POST, "signin/phone", value("phone", phone), listener, errorListener);
    }

    /** Signs in with the code sent to phone, handing on the stored push token; answered like login. */
    public static void verifySmsCode(String phone, String code, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        JsonObject body = value("phone", phone);
        body.addProperty("code", code);
        body.addProperty("token", FeatureFlags.getToken());
        call(Request.Method.POST, "signin/code", body, listener, errorListener);
    }

    /** Creates or changes the profile. Data: 0 the UserProfile. */
    public static void updateProfile(ProfileRequest request, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        call(Request.Method.POST, "profile", request, listener, errorListener);
    }

    public static void logoutUser(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.POST, "logout", null, listener, errorListener);
    }

    public static void sendPushToken(String token, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        call(Request.Method.POST, "push-token", value("token", token), listener, errorListener);
    }

    /** Data: 0 an AddressListResponse, the pickup points near the point. */
    public static void getPickupPoints(LatLng point, Response.Listener<ApiResponse> listener,
                                       Response.ErrorListener errorListener) {
        call(Request.Method.GET, "pickup-points" + at(point), null, listener, errorListener);
    }

    /** Data: 0 an AddressListResponse, the places matching the text. */
    public static void searchAddress(String text, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        call(Request.Method.GET, "addresses?q=" + Uri.encode(text), null, listener, errorListener);
    }

    /** Data: 0 a RouteInfo from the first to the last waypoint; order (may be null) sets the fare. */
    public static void estimateRoute(Waypoint[] waypoints, Order order, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        call(Request.Method.POST, "route", route(waypoints, order), listener, errorListener);
    }

    /**
     * Orders now (first result's action START_POLLING) or, with a scheduled time, preorders
     * (SHOW_PREORDERS).
     */
    public static void createOrder(Waypoint[] waypoints, Order order, Response.Listener<ApiResponse> listener,
                                   Response.ErrorListener errorListener) {
        call(Request.Method.POST, "orders", route(waypoints, order), listener, errorListener);
    }

    /** Data: 0 an OrderResponse; each call moves the order on. */
    public static void getOrderStatus(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "orders/current", null, listener, errorListener);
    }

    /**
     * Data: 0 a PollingResponse. The first result's action is START_POLLING while the rider has
     * an order to follow, NOTHING otherwise.
     */
    public static void getNearbyCars(LatLng point, Response.Listener<ApiResponse> listener,
                                     Response.ErrorListener errorListener) {
        call(Request.Method.GET, "cars" + at(point), null, listener, errorListener);
    }

    /** On success the status action is RESTART. reason may be null. */
    public static void cancelOrder(String reason, Response.Listener<ApiResponse> listener,
                                   Response.ErrorListener errorListener) {
        call(Request.Method.POST, "orders/current/cancel", value("reason", reason), listener, errorListener);
    }

    /** Answers the payment request with a request built by FormatUtils (accept or reject). */
    public static void send(JsonObject payment, Response.Listener<ApiResponse> listener,
                            Response.ErrorListener errorListener) {
        call(Request.Method.POST, "orders/current/payment", payment, listener, errorListener);
    }

    public static void rateDriver(int rating, String comment, Response.Listener<ApiResponse> listener,
                                  Response.ErrorListener errorListener) {
        JsonObject body = value("rating", rating);
        body.addProperty("comment", comment);
        call(Request.Method.POST, "orders/current/rating", body, listener, errorListener);
    }

    /** Tells the server the current order came without usable places; nobody waits for the answer. */
    public static void reportInvalidOrder() {
        call(Request.Method.POST, "orders/current/invalid", null, null, null);
    }

    /** Data: 0 an AdvertResponse. */
    public static void getAdvert(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "advert", null, listener, errorListener);
    }

    /** Data: 0 a PromocodeResponse. */
    public static void fetchPromoCodes(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "promo-codes", null, listener, errorListener);
    }

    /** An unknown code is refused (status not successful, with a message). */
    public static void redeemPromocode(String code, Response.Listener<ApiResponse> listener,
                                       Response.ErrorListener errorListener) {
        call(Request.Method.POST, "promo-codes", value("code", code), listener, errorListener);
    }

    /** Data: 0 a HelpResponse. */
    public static void getHelp(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "help", null, listener, errorListener);
    }

    /** Data: 0 a ServiceAreaResponse. */
    public static void fetchServiceAreas(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "service-areas", null, listener, errorListener);
    }

    /** Data: 0 a RideHistoryResponse. */
    public static void getRides(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.GET, "rides", null, listener, errorListener);
    }

    /** Deletes the preorder with this id (Order2.id); the first result tells whether it was deleted. */
    public static void deleteOrder(int id, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.POST, "rides/delete", value("id", id), listener, errorListener);
    }

    /** Data: 0 a CardRegistrationResponse, the credentials of createCardToken. */
    public static void requestRegistration(Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
        call(Request.Method.POST, "cards/registration", null, listener, errorListener);
    }

    /** Stores an e-card. Data: 0 an EcardSaveResponse. */
    public static void saveEcard(String number, Response.Listener<ApiResponse> listener,
                                 Response.ErrorListener errorListener) {
        call(Request.Method.POST, "ecards", value("number", number), listener, errorListener);
    }

    /**
     * Has the card processor (the card_processor_url setting) store a bank card. Answers
     * {"token", "card": {"last_4_digits", "type"}}; refuses a bad number with HTTP 400 and a card
     * already stored with 409.
     */
    public static void createCardToken(String key, String id, String number, String holder, String month, String year,
                                       String cvc, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) throws JSONException {
        JSONObject body = new JSONObject().put("id", id).put("number", number).put("holder", holder)
                .put("expiry_month", month).put("expiry_year", year).put("cvc", cvc);
        queue().add(new JsonObjectRequest(Request.Method.POST, context().getString(R.string.card_processor_url) + "tokens",
                body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + key);
                return headers;
            }
        });
    }

    /** A call of the app's server: a JSON body, the session header, a reply read into ApiResponse. */
    private static class ApiRequest extends Request<ApiResponse> {
        private final String body;
        private final Response.Listener<ApiResponse> listener;

        ApiRequest(int method, String url, Object body, Response.Listener<ApiResponse> listener,
                   Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body == null ? null : GSON.toJson(body);
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            String session = preferences().getString(SESSION, null);
            if (session != null)
                headers.put("X-Session", session);
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
            String session = response.headers == null ? null : response.headers.get("X-Session");
            if (session != null)
                preferences().edit().putString(SESSION, session.isEmpty() ? null : session).apply();
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                ApiResponse reply = GSON.fromJson(json, ApiResponse.class);
                return reply == null ? Response.error(new ParseError(response)) : Response.success(reply, null);
            } catch (JsonParseException | java.io.UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(ApiResponse response) {
            if (listener != null)
                listener.onResponse(response);
        }
    }
}
