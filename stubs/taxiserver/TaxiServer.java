package taxiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the app's backend server, which can't be had here: a small working replacement on
 * the JDK's HTTP server, its state in memory. Every reply is computed from the request and that
 * state. Replies are JSON envelopes {status, message, alerts, results, data}; the rider is known
 * by the session key in the X-Session header, which signing in hands out and signing out clears.
 * The card processor's token call is served here too, under processor/.
 * Tests and the start command run it in-process with start(port) and stop(); main runs it alone.
 * An SMS code is written to standard output (the SMS gateway) and returned by smsCode(phone).
 */
public final class TaxiServer {
    static final Gson GSON = new Gson();
    static final Random RANDOM = new Random();
    static final String SUPPORT_PHONE = "+36 1 555 0100";
    static final String SUPPORT_EMAIL = "support@localhost";

    private static HttpServer server;
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> sessions = new HashMap<>();
    private static final Map<String, Map<String, Object>> issuedPromoCodes = new LinkedHashMap<>();
    private static final Map<String, String[]> registrations = new HashMap<>();
    private static final Set<String> suspended = new HashSet<>();

    /** A rider: profile, cards, promo codes and rides. */
    static final class User {
        final String phone;
        String firstName, lastName, email, avatar, pushToken;
        final Map<String, String> cardNumbers = new HashMap<>();
        final List<Object> promoCodes = new ArrayList<>();
        final List<Object> history = new ArrayList<>();
        final List<Map<String, Object>> preorders = new ArrayList<>();
        Rides.Ride ride;

        User(String phone) {
            this.phone = phone;
        }
    }

    /** What a handler answers: the envelope, the HTTP code and a session key to hand out. */
    static final class Reply {
        final Map<String, Object> body = new LinkedHashMap<>();
        int code = 200;
        String session;

        /** Every reply has a first result, NOTHING unless result() says otherwise. */
        Reply(boolean success, String action, String text) {
            body.put("status", map("success", success, "action", action, "message", text));
            result("NOTHING", false);
        }

        Reply data(Object payload) {
            ((List<Object>) body.computeIfAbsent("data", k -> new ArrayList<>())).add(payload);
            return this;
        }

        Reply result(String action, boolean deleted) {
            body.put("results", List.of(map("action", action, "deleted", deleted)));
            return this;
        }

        Reply message(String type, String title, String text) {
            body.put("message", map("type", type, "title", title, "text", text));
            return this;
        }
    }

    private TaxiServer() {
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", TaxiServer::handle);
        server.start();
        System.out.println("taxi server on port " + port + ", promo codes " + issuedPromoCodes.keySet());
    }

    /** Stops without the lock: stopping waits for a request in progress, whose handler takes it. */
    public static void stop() {
        HttpServer running;
        synchronized (TaxiServer.class) {
            running = server;
            server = null;
        }
        if (running != null)
            running.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    /** The SMS code last sent to phone and not used yet, or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The promo codes issued and not redeemed yet. */
    public static synchronized List<String> promoCodes() {
        return new ArrayList<>(issuedPromoCodes.keySet());
    }

    /** The push token the rider with this phone sent last, or null. */
    public static synchronized String pushToken(String phone) {
        User user = users.get(phone);
        return user == null ? null : user.pushToken;
    }

    /** From now on, logging in with this phone gets a message instead of the app. */
    public static synchronized void suspend(String phone) {
        suspended.add(phone);
    }

    private static void reset() {
        smsCodes.clear();
        users.clear();
        sessions.clear();
        registrations.clear();
        suspended.clear();
        issuedPromoCodes.clear();
        String[][] offers = {{"10% off", "on your next ride"}, {"500 HUF off", "on a ride over 3000 HUF"},
                {"Free pet transport", "on your next ride with a pet"}};
        for (String[] offer : offers)
            issuedPromoCodes.put(randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"), map("title", offer[0],
                    "subTitle", offer[1], "validUntil", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
        Rides.reset();
    }

    static String randomCode(int length, String alphabet) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++)
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return code.toString();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null)
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Reply ok() {
        return new Reply(true, null, null);
    }

    static Reply fail(String text) {
        return new Reply(false, null, text).message("TOAST", null, text);
    }

    static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1);
            synchronized (TaxiServer.class) {
                reply = route(route, json, query, exchange.getRequestHeaders().getFirst("X-Session"),
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            reply = fail("Bad request: " + e);
            reply.code = 400;
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.session != null)
            exchange.getResponseHeaders().set("X-Session", reply.session);
        exchange.sendResponseHeaders(reply.code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static Reply route(String route, JsonObject json, Map<String, String> query, String session,
                               String authorization) {
        switch (route) {
            case "POST signin/phone":
                return requestSmsCode(text(json, "phone"));
            case "POST signin/code":
                return verifySmsCode(text(json, "phone"), text(json, "code"), text(json, "token"));
            case "POST processor/tokens":
                return createToken(json, authorization);
        }
        User user = session == null ? null : sessions.get(session);
        if (route.equals("POST login"))
            return login(user);
        if (user == null) {
            return fail("Please sign in.").result("REGISTER_USER", false);
        }
        switch (route) {
            case "POST profile":
                return updateProfile(user, json);
            case "POST logout":
                sessions.remove(session);
                Reply reply = ok().message("CONFIRM", "Signed out", "You have been signed out of " + user.phone + ".");
                reply.body.put("alerts", map("items", List.of(reply.body.get("message"))));
                reply.session = "";
                return reply;
            case "POST push-token":
                user.pushToken = text(json, "token");
                return ok();
            case "GET promo-codes":
                return ok().data(map("promoCodes", user.promoCodes));
            case "POST promo-codes":
                return redeem(user, text(json, "code"));
            case "GET help":
                return help();
            case "POST cards/registration":
                String id = randomCode(12, "0123456789abcdef");
                String key = randomCode(32, "0123456789abcdef");
                registrations.put(id, new String[]{key, user.phone});
                return ok().data(map("credentials", map("key", key, "id", id)));
            case "POST ecards":
                return saveEcard(user, text(json, "number"));
            default:
                return Rides.route(route, user, json, query);
        }
    }

    private static Reply login(User user) {
        if (user != null && suspended.contains(user.phone))
            return ok().result("MESSAGE", false).message("CONFIRM", "Account suspended",
                    "The account of " + user.phone + " is suspended. Please call " + SUPPORT_PHONE + ".");
        Reply reply = ok().data(Rides.config());
        if (user == null)
            return reply.result("REGISTER_USER", false);
        reply.data(profile(user));
        return reply.result(user.firstName == null ? "GET_USER_DATA" : "START", false);
    }

    private static Reply requestSmsCode(String phone) {
        if (phone == null || !phone.matches("\\+?[0-9]{7,15}"))
            return fail("Please enter a valid phone number.");
        String code = randomCode(4, "0123456789");
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": your code is " + code);
        return ok();
    }

    private static Reply verifySmsCode(String phone, String code, String pushToken) {
        if (code == null || !code.equals(smsCodes.get(phone)))
            return fail("The code is not correct.");
        smsCodes.remove(phone);
        User user = users.computeIfAbsent(phone, User::new);
        user.pushToken = pushToken;
        String session = randomCode(32, "0123456789abcdef");
        sessions.put(session, user);
        Reply reply = login(user);
        reply.session = session;
        return reply;
    }

    private static Map<String, Object> profile(User user) {
        return map("firstName", user.firstName, "lastName", user.lastName, "email", user.email);
    }

    private static Reply updateProfile(User user, JsonObject json) {
        String firstName = text(json, "firstName");
        String email = text(json, "email");
        if (firstName == null || firstName.isBlank() || email == null || !email.matches("[^@\\s]+@[^@\\s]+"))
            return fail("Please give your name and a valid e-mail address.");
        user.firstName = firstName.trim();
        user.lastName = text(json, "lastName");
        user.email = email;
        if (text(json, "avatar") != null)
            user.avatar = text(json, "avatar");
        return ok().data(profile(user));
    }

    private static Reply redeem(User user, String code) {
        code = code == null ? "" : code.trim().toUpperCase();
        if (code.length() != 8)
            return fail("A promo code has 8 characters.");
        Map<String, Object> offer = issuedPromoCodes.remove(code);
        if (offer == null)
            return fail("Unknown promo code: " + code);
        user.promoCodes.add(offer);
        return ok().message("TOAST", null, "Promo code " + code + " redeemed: " + offer.get("title"));
    }

    /** The help pages, written from the config, the service areas and the support contact. */
    private static Reply help() {
        List<Object> faq = new ArrayList<>();
        for (Object[] type : Rides.CAR_TYPES)
            faq.add(map("title", "What is a " + type[1] + " car?", "text", type[2]));
        faq.add(map("title", "How can I pay?", "text", "On board in cash, or online with a bank card or"
                + " an e-card stored under Payment methods."));
        faq.add(map("title", "Can I book a ride for later?", "text", "Yes, at least " + Rides.PREORDER_MINUTES
                + " minutes ahead, under Preorder. Your preorders are listed under Rides."));
        faq.add(map("title", "Where do you operate?", "text", "In " + String.join(", ", Rides.areaNames()) + "."));
        return ok().data(map("help", map("faq", faq, "contact", map("title", "Contact us",
                "text", "Phone: " + SUPPORT_PHONE + "\nE-mail: " + SUPPORT_EMAIL))));
    }

    // ---- the card processor and e-cards: Luhn-checked numbers, stored per rider

    static boolean luhn(String number) {
        if (number == null || !number.matches("[0-9]{12,19}"))
            return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    static String brand(String number) {
        if (number.startsWith("4"))
            return "VISA";
        if (number.matches("5[1-5].*|2[2-7].*"))
            return "MASTERCARD";
        return number.matches("3[47].*") ? "AMEX" : "OTHER";
    }

    static Reply createToken(JsonObject json, String authorization) {
        String[] registration = registrations.get(text(json, "id"));
        Reply reply = ok();
        reply.body.clear();
        if (registration == null || !("Bearer " + registration[0]).equals(authorization)) {
            reply.code = 401;
            reply.body.put("error", "unknown registration");
            return reply;
        }
        String number = String.valueOf(text(json, "number")).replaceAll("[ -]", "");
        User user = users.get(registration[1]);
        if (!luhn(number)) {
            reply.code = 400;
            reply.body.put("error", "invalid card number");
        } else if (user.cardNumbers.containsValue(number)) {
            reply.code = 409;
            reply.body.put("error", "card already stored");
        } else {
            String token = "tok_" + randomCode(24, "0123456789abcdef");
            user.cardNumbers.put(token, number);
            reply.code = 201;
            reply.body.put("token", token);
            reply.body.put("card", map("last_4_digits", number.substring(number.length() - 4), "type", brand(number)));
        }
        return reply;
    }

    static Reply saveEcard(User user, String number) {
        number = String.valueOf(number).replaceAll("[ -]", "");
        Map<String, Object> result;
        Reply reply = ok();
        if (!luhn(number) || user.cardNumbers.containsValue(number)) {
            result = map("status", "FAILED");
            reply.message("TOAST", null, "E-card refused: the number is invalid or already stored.");
        } else {
            String token = "ecard_" + randomCode(24, "0123456789abcdef");
            user.cardNumbers.put(token, number);
            int year = java.time.Year.now().getValue() + 2;
            result = map("status", "SUCCESS", "card", map("token", token, "number",
                    "xxxx-" + number.substring(number.length() - 4), "expiry", "12/" + year % 100, "type", "TAXICARD"));
        }
        return reply.data(map("result", result));
    }
}
