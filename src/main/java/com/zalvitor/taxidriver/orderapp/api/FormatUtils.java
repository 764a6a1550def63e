package com.zalvitor.taxidriver.orderapp.api;

import android.content.Context;

import com.google.gson.JsonObject;
import com.zalvitor.taxidriver.orderapp.gson.element.Price;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the payment requests of ApiClient.send and writes prices, dates and payment types for
 * display.
 */
public final class FormatUtils {
    private FormatUtils() {
    }

    /** Pays the requested price with the stored card. */
    public static JsonObject buildAcceptRequest(String cardId, String cardType) {
        JsonObject request = new JsonObject();
        request.addProperty("accept", true);
        request.addProperty("cardId", cardId);
        request.addProperty("cardType", cardType);
        return request;
    }

    /** Declines paying online: the rider pays the driver. */
    public static JsonObject buildRejectRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("accept", false);
        return request;
    }

    /**
     * One price as its amount; a range (first and last price) as "low - high", or as one amount
     * when both are equal; nothing for no price.
     */
    public static CharSequence formatPrice(Price[] prices) {
        if (prices == null || prices.length == 0)
            return "";
        Price low = prices[0];
        Price high = prices[prices.length - 1];
        if (low.getAmount().equals(high.getAmount()))
            return low.getAmount();
        return low.getAmount() + " - " + high.getAmount();
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd HH:mm" in the device's time zone; nothing for 0. */
    public static CharSequence formatDate(long millis) {
        if (millis <= 0)
            return "";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** ONBOARD and ONLINE in words; another type as it is, none as nothing. */
    public static CharSequence formatPayment(Context context, String paymentType) {
        if (paymentType == null)
            return "";
        switch (paymentType) {
            case "ONBOARD":
                return context.getString(R.string.label_onboard);
            case "ONLINE":
                return context.getString(R.string.label_online);
            default:
                return paymentType;
        }
    }

    /**
     * A profile from a sign-in service's user (id, name or first_name and last_name, email): the
     * name splits at its last space, and the avatar is the service's picture of the id.
     */
    public static UserProfile parseUserProfile(JSONObject user) throws JSONException {
        String firstName = user.optString("first_name", null);
        String lastName = user.optString("last_name", null);
        if (firstName == null) {
            String name = user.getString("name").trim();
            int space = name.lastIndexOf(' ');
            firstName = space < 0 ? name : name.substring(0, space);
            lastName = space < 0 ? "" : name.substring(space + 1);
        }
        return new UserProfile(firstName, lastName, user.optString("email", null),
                "https://graph.facebook.com/" + user.getString("id") + "/picture?type=large");
    }
}
