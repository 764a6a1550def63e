/*
 * Each success and error callback goes to done, which parks the reply in one field; await runs the
 * main looper until a reply appears, clears the field and casts the reply to the class the test
 * expects, so requests must be sent and awaited one at a time. Each test signs in with its own
 * phone number before using rider calls.
 */
package com.zalvitor.taxidriver.orderapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.zalvitor.taxidriver.orderapp.App;
import com.zalvitor.taxidriver.orderapp.data.response.AddressListResponse;
import com.zalvitor.taxidriver.orderapp.data.response.CardRegistrationResponse;
import com.zalvitor.taxidriver.orderapp.data.response.OrderResponse;
import com.zalvitor.taxidriver.orderapp.data.response.PromocodeResponse;
import com.zalvitor.taxidriver.orderapp.enums.OrderStatus;
import com.zalvitor.taxidriver.orderapp.enums.PollAction;
import com.zalvitor.taxidriver.orderapp.enums.WaypointType;
import com.zalvitor.taxidriver.orderapp.gson.element.Order;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileRequest;
import com.zalvitor.taxidriver.orderapp.gson.element.ProfileSettings;
import com.zalvitor.taxidriver.orderapp.gson.element.UserProfile;
import com.zalvitor.taxidriver.orderapp.gson.element.Waypoint;
import com.zalvitor.taxidriver.orderapp.model.response.RideHistoryResponse;
import com.zalvitor.taxidriver.turul.orderapp.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taxiserver.TaxiServer;

/**
 * Real calls through ApiClient to the server stand-in, started on the port of the api_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The single pending reply, null while none has come; a second outstanding request would
     * overwrite it.
     */
    private Object answer;

    /**
     * Runs before every test, while stopServer runs only once after the whole class.
     */
    @Before
    public void startServer() throws Exception {
        TaxiServer.start(Uri.parse(App.getInstance().getString(R.string.api_url)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        TaxiServer.stop();
    }

    /**
     * Serves as both the success and the error callback, so the reply's class tells which one
     * fired.
     */
    private void done(Object answer) {
        this.answer = answer;
    }

    /** Runs the main looper, where Volley answers, until the answer is there (10 s at most). */
    private <T> T await(Class<T> type) throws InterruptedException {
        // At most 2000 rounds of idling plus 5 ms sleeps, about ten seconds.
        for (int i = 0; answer == null && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Object result = answer;
        // Cleared so the next await waits for a fresh reply rather than reusing this one.
        answer = null;
        assertNotNull("no answer", result);
        // Throws ClassCastException when the other callback answered, e.g. a VolleyError where an
        // ApiResponse was expected.
        return type.cast(result);
    }

    private ApiResponse signIn(String phone) throws InterruptedException {
        // The code request must succeed before verification; the code itself is read back from
        // TaxiServer.smsCode.
        ApiClient.requestSmsCode(phone, this::done, this::done);
        assertTrue(await(ApiResponse.class).getStatus().isSuccess());
        ApiClient.verifySmsCode(phone, TaxiServer.smsCode(phone), this::done, this::done);
        return await(ApiResponse.class);
    }

    private Waypoint find(String text, WaypointType type) throws InterruptedException {
        ApiClient.searchAddress(text, this::done, this::done);
        // Wraps the place of the first search hit in a waypoint of the given type.
        return new Waypoint(type, await(ApiResponse.class).getData(0, AddressListResponse.class).getPoints()[0].getPlace());
    }

    @Test
    public void signInRoutesTheStart() throws Exception {
        // Before any sign-in, login tells the app to register the user.
        ApiClient.login(this::done, this::done);
        assertEquals(PollAction.REGISTER_USER, await(ApiResponse.class).getFirstResponse().getAction());

        // Verifying a number for which no code has been requested yet fails.
        ApiClient.verifySmsCode("+36201234567", "0000", this::done, this::done);
        assertFalse(await(ApiResponse.class).getStatus().isSuccess());
        assertEquals(PollAction.GET_USER_DATA, signIn("+36201234567").getFirstResponse().getAction());

        // Once a profile is saved, login answers START and its second data item carries the
        // profile.
        ApiClient.updateProfile(new ProfileRequest("Anna", "Kovács", "anna@example.com", "+36201234567", null,
                new ProfileSettings(true, false)), this::done, this::done);
        await(ApiResponse.class);
        ApiClient.login(this::done, this::done);
        ApiResponse login = await(ApiResponse.class);
        assertEquals(PollAction.START, login.getFirstResponse().getAction());
        assertEquals("Anna", login.getData(1, UserProfile.class).getFirstName());
    }

    @Test
    public void orderMovesOnAsItIsPolled() throws Exception {
        signIn("+36207654321");
        // The route's start and end are the first hits of two address searches.
        Waypoint[] route = {find("deak", WaypointType.R_START), find("Heroes", WaypointType.R_END)};
        ApiClient.createOrder(route, new Order(), this::done, this::done);
        assertEquals(PollAction.START_POLLING, await(ApiResponse.class).getFirstResponse().getAction());

        List<OrderStatus> seen = new ArrayList<>();
        // Up to 40 polls, ending once PAYMENT_REQUEST shows; a status equal to the last one
        // recorded is skipped, e.g. SEARCHING, SEARCHING, ALLOCATED is recorded as SEARCHING,
        // ALLOCATED.
        for (int i = 0; i < 40 && !seen.contains(OrderStatus.PAYMENT_REQUEST); i++) {
            ApiClient.getOrderStatus(this::done, this::done);
            OrderStatus status = await(ApiResponse.class).getData(0, OrderResponse.class).getOrder().getStatus();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != status)
                seen.add(status);
        }
        assertEquals(Arrays.asList(OrderStatus.SEARCHING, OrderStatus.ALLOCATED, OrderStatus.ARRIVED,
                OrderStatus.ONGOING, OrderStatus.PAYMENT_REQUEST), seen);

        // After the reject request and a rating both succeed, the rider has no current order, the
        // code is NOTHING, and the history holds one ride.
        ApiClient.send(FormatUtils.buildRejectRequest(), this::done, this::done);
        assertTrue(await(ApiResponse.class).getStatus().isSuccess());
        ApiClient.rateDriver(5, "", this::done, this::done);
        assertTrue(await(ApiResponse.class).getStatus().isSuccess());
        ApiClient.getOrderStatus(this::done, this::done);
        OrderResponse after = await(ApiResponse.class).getData(0, OrderResponse.class);
        assertNull(after.getOrder());
        assertEquals(PollAction.NOTHING, after.result.getCode());
        ApiClient.getRides(this::done, this::done);
        assertEquals(1, await(ApiResponse.class).getData(0, RideHistoryResponse.class).data.history.length);
    }

    @Test
    public void unknownPromoCodeIsRefused() throws Exception {
        signIn("+36301112222");
        // The test expects this code to be refused with a message text for the user.
        ApiClient.redeemPromocode("AAAA0000", this::done, this::done);
        ApiResponse refused = await(ApiResponse.class);
        assertFalse(refused.getStatus().isSuccess());
        assertNotNull(refused.getMessage().text);

        // The first code TaxiServer lists is accepted, after which fetching returns exactly one
        // code.
        ApiClient.redeemPromocode(TaxiServer.promoCodes().get(0), this::done, this::done);
        assertTrue(await(ApiResponse.class).getStatus().isSuccess());
        ApiClient.fetchPromoCodes(this::done, this::done);
        assertEquals(1, await(ApiResponse.class).getData(0, PromocodeResponse.class).promoCodes.length);
    }

    @Test
    public void cardProcessorChecksTheNumber() throws Exception {
        signIn("+36303334444");
        // The registration reply's key and id are what every card token request below must send.
        ApiClient.requestRegistration(this::done, this::done);
        CardRegistrationResponse.Credentials credentials =
                await(ApiResponse.class).getData(0, CardRegistrationResponse.class).credentials;

        // This number differs from the next one only in its last digit and is refused with HTTP
        // 400, which arrives as a VolleyError.
        ApiClient.createCardToken(credentials.key, credentials.id, "4111111111111112", "Anna", "12", "30", "123",
                this::done, this::done);
        assertEquals(400, await(VolleyError.class).networkResponse.statusCode);
        ApiClient.createCardToken(credentials.key, credentials.id, "4111111111111111", "Anna", "12", "30", "123",
                this::done, this::done);
        // An accepted number answers with a raw JSON object whose card part gives its last four
        // digits and type.
        JSONObject card = await(JSONObject.class).getJSONObject("card");
        assertEquals("1111", card.getString("last_4_digits"));
        assertEquals("VISA", card.getString("type"));
        // Tokenizing the same number a second time is refused with HTTP 409.
        ApiClient.createCardToken(credentials.key, credentials.id, "4111111111111111", "Anna", "12", "30", "123",
                this::done, this::done);
        assertEquals(409, await(VolleyError.class).networkResponse.statusCode);
    }
}
