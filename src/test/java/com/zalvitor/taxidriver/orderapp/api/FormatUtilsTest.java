/*
 * Checks how FormatUtils turns prices, epoch-millisecond dates, payment types and a profile's full
 * name into text, under Robolectric so that app string resources resolve. The tests that depend on
 * the default Locale or TimeZone set it inside try and put the previous value back in finally, so
 * later tests in the same JVM keep the original settings.
 */
package com.zalvitor.taxidriver.orderapp.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.gson.element.Price;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {
    /**
     * Builds a Price through Gson, whose default lenient reading accepts the unquoted names and
     * the bare HUF; with decimals 0, a value of 2560.2 is shown as 2,560.
     */
    private static Price price(double value) {
        return new Gson().fromJson("{value: " + value + ", decimals: 0, currency: HUF}", Price.class);
    }

    @Test
    public void priceIsAnAmountOrARange() {
        Locale locale = Locale.getDefault();
        try {
            // Locale.US fixes the grouping comma expected in "2,560".
            Locale.setDefault(Locale.US);
            assertEquals("", FormatUtils.formatPrice(new Price[0]).toString());
            assertEquals("2,560 HUF", FormatUtils.formatPrice(new Price[]{price(2560)}).toString());
            // Two prices that print the same, 2560 and 2560.2 at zero decimals, collapse into one
            // amount; only prices that print differently become a "low - high" range.
            assertEquals("2,560 HUF", FormatUtils.formatPrice(new Price[]{price(2560), price(2560.2)}).toString());
            assertEquals("2,560 HUF - 3,410 HUF", FormatUtils.formatPrice(new Price[]{price(2560), price(3410)}).toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void dateIsWrittenInTheDeviceTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
            assertEquals("2023-11-14 23:13", FormatUtils.formatDate(1700000000000L).toString());
            // Zero milliseconds gives empty text instead of a date.
            assertEquals("", FormatUtils.formatDate(0).toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentTypeInWords() {
        App app = App.getInstance();
        assertEquals(app.getString(com.zalvitor.taxidriver.turul.orderapp.R.string.label_onboard),
                FormatUtils.formatPayment(app, "ONBOARD").toString());
        // A payment type without a label of its own is shown as it is, and null gives empty text.
        assertEquals("VOUCHER", FormatUtils.formatPayment(app, "VOUCHER").toString());
        assertEquals("", FormatUtils.formatPayment(app, null).toString());
    }

    @Test
    public void profileNameSplitsAtTheLastSpace() throws Exception {
        // The first name keeps every word before the last space, so a three-word name gives a
        // two-word first name.
        UserProfile profile = FormatUtils.parseUserProfile(new JSONObject("{id: '7', name: 'Anna Maria Kovacs'}"));
        assertEquals("Anna Maria", profile.getFirstName());
        assertEquals("Kovacs", profile.getLastName());
    }
}
