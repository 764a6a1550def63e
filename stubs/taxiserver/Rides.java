package taxiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import taxiserver.TaxiServer.Reply;
import taxiserver.TaxiServer.User;

import static taxiserver.TaxiServer.fail;
import static taxiserver.TaxiServer.map;
import static taxiserver.TaxiServer.ok;
import static taxiserver.TaxiServer.text;

/**
 * Stand-in for the app's backend server, which can't be had here: its ride part. It ships a small
 * list of places around Budapest and a fleet of cars parked near them. A route runs along the
 * latitude, then the longitude; its length gives the ride time and the fare. An order moves on
 * each time it is polled: a free car of the asked type is allocated, drives STEP meters per poll
 * to the pickup, arrives, drives the route, asks for payment and waits for the rating, which puts
 * the ride into the rider's history.
 */
final class Rides {
    static final double SPEED = 25 / 3.6;
    static final double STEP = 600;
    static final int PREORDER_MINUTES = 30;
    static final int OPTION_FEE = 300;
    /** Id, title, description, base fee, fee per km. */
    static final Object[][] CAR_TYPES = {
            {"CLASSIC", "Classic", "A saloon for up to 4 passengers.", 1000, 400},
            {"COMBI", "Combi", "An estate car for up to 5 passengers and more luggage.", 1200, 450},
            {"MAXI", "Maxi", "A van for up to 6 passengers.", 1500, 550}};
    private static final String[] DRIVERS = {"Kovács Anna", "Nagy Péter", "Tóth Gábor", "Szabó Éva", "Horváth Zoltán"};
    private static final String[] MODELS = {"Toyota Corolla", "Skoda Octavia Combi", "Ford Transit Custom"};

    /** A place; zone names the place whose fixed pickup point it is (pickups there only at such points). */
    record Spot(String name, String text, String area, double lat, double lng, String zone) {
        double[] at() {
            return new double[]{lat, lng};
        }
    }

    private static final Spot[] PLACES = {
            new Spot("Deák Ferenc tér", "Deák Ferenc tér, 1052 Budapest", "Budapest", 47.4979, 19.0546, null),
            new Spot("Parliament", "Kossuth Lajos tér 1-3, 1055 Budapest", "Budapest", 47.5071, 19.0456, null),
            new Spot("Buda Castle", "Szent György tér 2, 1014 Budapest", "Budapest", 47.4962, 19.0396, null),
            new Spot("Heroes' Square", "Hősök tere, 1146 Budapest", "Budapest", 47.5150, 19.0778, null),
            new Spot("Great Market Hall", "Vámház körút 1-3, 1093 Budapest", "Budapest", 47.4870, 19.0584, null),
            new Spot("Széchenyi Bath", "Állatkerti körút 9-11, 1146 Budapest", "Budapest", 47.5186, 19.0823, null),
            new Spot("Margaret Island", "Margitsziget, 1138 Budapest", "Budapest", 47.5270, 19.0478, null),
            new Spot("Gellért Hill", "Szent Gellért rakpart, 1118 Budapest", "Budapest", 47.4866, 19.0471, null),
            new Spot("Oktogon", "Oktogon, 1067 Budapest", "Budapest", 47.5056, 19.0636, null),
            new Spot("Móricz Zsigmond körtér", "Móricz Zsigmond körtér, 1114 Budapest", "Budapest", 47.4775, 19.0468, null),
            new Spot("Keleti, main entrance", "Kerepesi út 2-6, 1087 Budapest", "Budapest", 47.5003, 19.0838, "Keleti"),
            new Spot("Keleti, Thököly út", "Thököly út 2, 1087 Budapest", "Budapest", 47.5015, 19.0861, "Keleti"),
            new Spot("Airport Terminal 2A", "Liszt Ferenc Airport, 1185 Budapest", "Airport", 47.4352, 19.2556, "Airport"),
            new Spot("Airport Terminal 2B", "Liszt Ferenc Airport, 1185 Budapest", "Airport", 47.4339, 19.2601, "Airport"),
            new Spot("Szentendre Main Square", "Fő tér, 2000 Szentendre", "Szentendre", 47.6694, 19.0755, null),
            new Spot("Budaörs town hall", "Szabadság út 134, 2040 Budaörs", "Budaörs", 47.4614, 18.9580, null)};

    /** A car of the fleet and its driver. */
    static final class Cab {
        final int id;
        final String type, driver, model;
        double lat, lng, bearing, rating = 5;
        int ratings = 1;
        boolean free = true;

        Cab(int i) {
            id = 100 + i;
            type = (String) CAR_TYPES[i % 3][0];
            driver = DRIVERS[i % DRIVERS.length];
            model = MODELS[i % 3];
            lat = PLACES[i].lat + 0.004 * Math.sin(i * 2.4);
            lng = PLACES[i].lng + 0.006 * Math.cos(i * 2.4);
            bearing = Math.toDegrees(i * 2.4) % 360;
        }

        double[] at() {
            return new double[]{lat, lng};
        }

        Map<String, Object> item() {
            return map("id", id, "carType", type, "location", map("bearing", bearing, "coordinates", coord(at())));
        }

        Map<String, Object> details() {
            return map("driver", map("name", driver, "rating", rating, "phone", map("number", "+36 30 555 0" + id)),
                    "car", map("model", model, "plate", "TAX-" + id));
        }
    }

    private static final List<Cab> fleet = new ArrayList<>();
    private static int nextId;

    /** An order in progress. */
    static final class Ride {
        final int id = ++nextId;
        final long created = System.currentTimeMillis();
        final JsonArray waypoints;
        final double[] pickup, destination;
        final String carType;
        final double fare;
        String status = "SEARCHING";
        int polls;
        Cab cab;
        List<double[]> path = new ArrayList<>();

        Ride(JsonArray waypoints, double[] pickup, double[] destination, String carType, double fare) {
            this.waypoints = waypoints;
            this.pickup = pickup;
            this.destination = destination;
            this.carType = carType;
            this.fare = fare;
        }
    }

    private Rides() {
    }

    static void reset() {
        fleet.clear();
        nextId = 0;
        for (int i = 0; i < PLACES.length; i++)
            fleet.add(new Cab(i));
    }

    static Map<String, Object> config() {
        List<Object> carTypes = new ArrayList<>();
        for (Object[] type : CAR_TYPES)
            carTypes.add(map("id", type[0], "title", type[1], "description", type[2]));
        return map("carTypes", carTypes, "options", List.of(
                        map("id", "PET", "type", "SWITCH", "title", "Pet on board", "values", List.of("OFF", "ON")),
                        map("id", "LUGGAGE", "type", "SELECT", "title", "Luggage", "values", List.of("None", "Small", "Large"))),
                "paymentMethods", List.of("ONBOARD", "ONLINE"),
                "preorderDisabled", false, "arrivalTimeHidden", false, "destinationRequired", false);
    }

    static Reply route(String route, User user, JsonObject json, Map<String, String> query) {
        double[] point = query.containsKey("lat")
                ? new double[]{Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))} : null;
        switch (route) {
            case "GET pickup-points":
                return ok().data(map("points", pickupPoints(point)));
            case "GET addresses":
                List<Object> found = new ArrayList<>();
                for (Spot spot : PLACES)
                    if (fold(spot.name + " " + spot.text).contains(fold(query.getOrDefault("q", "").trim())))
                        found.add(waypoint("P_VALID", spot.name, spot.text, spot.at()));
                return ok().data(map("points", found));
            case "GET service-areas":
                List<Object> areas = new ArrayList<>();
                for (String name : areaNames())
                    areas.add(map("name", name, "location", coord(centre(name))));
                return ok().data(map("areas", areas));
            case "POST route":
                return estimate(json);
            case "POST orders":
                return createOrder(user, json);
            case "GET orders/current":
                return poll(user);
            case "POST orders/current/cancel":
                return cancel(user);
            case "POST orders/current/payment":
                return pay(user, json);
            case "POST orders/current/rating":
                return rate(user, json.get("rating").getAsInt(), text(json, "comment"));
            case "POST orders/current/invalid":
                System.out.println("invalid order reported: " + (user.ride == null ? "none" : user.ride.id));
                return ok();
            case "GET cars":
                return nearbyCars(user, point);
            case "GET advert":
                List<String> codes = TaxiServer.promoCodes();
                if (user.ride == null || codes.isEmpty())
                    return ok().data(map());
                return ok().data(map("items", List.of(
                        map("type", "TEXT", "value", "Promo code " + codes.get(user.ride.id % codes.size())),
                        map("type", "COMMENT", "value", "Redeem it under Promo codes before your next ride."))));
            case "GET rides":
                return ok().data(map("data", map("history", user.history, "future", user.preorders)));
            case "POST rides/delete":
                int id = json.get("id").getAsInt();
                return ok().result("NOTHING", user.preorders.removeIf(preorder -> preorder.get("id").equals(id)));
            default:
                Reply reply = fail("Unknown call: " + route);
                reply.code = 404;
                return reply;
        }
    }

    // ---- places

    static Set<String> areaNames() {
        Set<String> names = new LinkedHashSet<>();
        for (Spot spot : PLACES)
            names.add(spot.area);
        return names;
    }

    private static double[] centre(String area) {
        double lat = 0, lng = 0, n = 0;
        for (Spot spot : PLACES)
            if (spot.area.equals(area)) {
                lat += spot.lat;
                lng += spot.lng;
                n++;
            }
        return new double[]{lat / n, lng / n};
    }

    /** Within 3 km of a place, or 10 km of the centre of Budapest. */
    private static boolean inService(double[] point) {
        for (Spot spot : PLACES)
            if (distance(point, spot.at()) < 3000)
                return true;
        return distance(point, centre("Budapest")) < 10000;
    }

    private static Map<String, Object> waypoint(String type, String name, String text, double[] point) {
        return map("type", type, "place", map("address", map("name", name, "text", text), "coordinates", coord(point)));
    }

    /**
     * Within 400 m of a zone's fixed pickup points, those points (P_RESTRICTED), nearest first;
     * elsewhere in the service area the point itself (P_VALID), named after the nearest place.
     */
    private static List<Object> pickupPoints(double[] point) {
        List<Object> points = new ArrayList<>();
        if (!inService(point))
            return points;
        List<Spot> spots = new ArrayList<>(List.of(PLACES));
        spots.sort(Comparator.comparingDouble(spot -> distance(point, spot.at())));
        Spot nearest = spots.get(0);
        String zone = spots.stream().filter(spot -> spot.zone != null && distance(point, spot.at()) < 400)
                .map(Spot::zone).findFirst().orElse(null);
        if (zone == null)
            points.add(waypoint("P_VALID", (distance(point, nearest.at()) < 150 ? "" : "Near ") + nearest.name,
                    nearest.text, point));
        for (Spot spot : spots)
            if (zone != null && zone.equals(spot.zone))
                points.add(waypoint("P_RESTRICTED", spot.name, spot.text, spot.at()));
        return points;
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- routes and fares

    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> coord(double[] point) {
        return map("lat", point[0], "lng", point[1]);
    }

    /** The coordinates of the waypoint at index (negative: from the end), or null. */
    private static double[] coordinates(JsonArray waypoints, int index) {
        if (waypoints == null || waypoints.size() < (index < 0 ? 2 : index + 1))
            return null;
        JsonObject place = waypoints.get(index < 0 ? waypoints.size() + index : index).getAsJsonObject().getAsJsonObject("place");
        if (place == null || !place.has("coordinates"))
            return null;
        JsonObject c = place.getAsJsonObject("coordinates");
        return new double[]{c.get("lat").getAsDouble(), c.get("lng").getAsDouble()};
    }

    private static Map<String, Object> price(double value) {
        return map("value", Math.round(value / 10) * 10.0, "decimals", 0, "currency", "HUF");
    }

    /** The expected price range of a fare. */
    private static List<Object> range(double fare) {
        return List.of(price(fare * 0.9), price(fare * 1.2));
    }

    private static List<double[]> legs(double[] from, double[] to) {
        List<double[]> legs = new ArrayList<>(List.of(from));
        if (to != null) {
            legs.add(new double[]{to[0], from[1]});
            legs.add(to);
        }
        return legs;
    }

    private static double length(List<double[]> line) {
        double sum = 0;
        for (int i = 1; i < line.size(); i++)
            sum += distance(line.get(i - 1), line.get(i));
        return sum;
    }

    private static String carType(JsonObject order) {
        return order != null && order.has("carClass") ? order.getAsJsonObject("carClass").get("id").getAsString() : "CLASSIC";
    }

    /** The car type's base fee and fee per km, and OPTION_FEE for each option chosen. */
    private static double fare(JsonObject order, double meters) {
        String carType = carType(order);
        for (Object[] type : CAR_TYPES)
            if (type[0].equals(carType)) {
                double fare = (int) type[3] + (int) type[4] * meters / 1000;
                if (order != null && order.has("carTypes"))
                    for (JsonElement option : order.getAsJsonArray("carTypes"))
                        if (option.getAsJsonObject().has("selectedIndex") && option.getAsJsonObject().get("selectedIndex").getAsInt() > 0)
                            fare += OPTION_FEE;
                return fare;
            }
        throw new IllegalArgumentException("unknown car type " + carType);
    }

    private static Map<String, Object> route(JsonArray waypoints, List<double[]> line) {
        List<Object> polyline = new ArrayList<>();
        for (double[] point : line)
            polyline.add(coord(point));
        double meters = length(line);
        return map("waypoints", waypoints, "polyline", polyline, "duration", map("seconds", Math.round(meters / SPEED)),
                "distance", map("text", String.format(Locale.ROOT, "%.1f km", meters / 1000)));
    }

    private static Reply estimate(JsonObject json) {
        JsonArray waypoints = json.getAsJsonArray("waypoints");
        double[] from = coordinates(waypoints, 0), to = coordinates(waypoints, -1);
        if (from == null || to == null)
            return fail("A route needs a pickup point and a destination.");
        double fare = fare(json.getAsJsonObject("order"), length(legs(from, to)));
        return ok().data(map("priceRange", range(fare), "route", route(waypoints, legs(from, to))));
    }

    // ---- orders

    /** Now (START_POLLING), or with a scheduled time a preorder (SHOW_PREORDERS). */
    private static Reply createOrder(User user, JsonObject json) {
        JsonArray waypoints = json.getAsJsonArray("waypoints");
        JsonObject order = json.has("order") ? json.getAsJsonObject("order") : new JsonObject();
        double[] from = coordinates(waypoints, 0), to = coordinates(waypoints, -1);
        if (from == null || !inService(from))
            return fail("Please choose a pickup point in the service area.");
        double fare = fare(order, length(legs(from, to)));
        if (order.has("scheduledTime")) {
            long time = order.getAsJsonObject("scheduledTime").get("time").getAsLong();
            if (time < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(PREORDER_MINUTES - 1))
                return fail("A preorder must be at least " + PREORDER_MINUTES + " minutes ahead.");
            String payment = order.has("paymentType") ? order.get("paymentType").getAsString() : "ONBOARD";
            user.preorders.add(map("id", ++nextId, "details", map("paymentType", payment, "date", time),
                    "route", route(waypoints, legs(from, to)), "price", range(fare)));
            return ok().result("SHOW_PREORDERS", false);
        }
        if (user.ride != null)
            return fail("You have an order in progress.");
        user.ride = new Ride(waypoints, from, to, carType(order), fare);
        return ok().result("START_POLLING", false);
    }

    /** Moves the car STEP meters along ride.path; true once it is at the path's end. */
    private static boolean drive(Ride ride) {
        double left = STEP;
        while (!ride.path.isEmpty()) {
            double[] from = ride.cab.at(), to = ride.path.get(0);
            double d = distance(from, to);
            ride.cab.bearing = (Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0])) + 360) % 360;
            if (d > left) {
                ride.cab.lat += (to[0] - from[0]) * left / d;
                ride.cab.lng += (to[1] - from[1]) * left / d;
                return false;
            }
            left -= d;
            ride.cab.lat = to[0];
            ride.cab.lng = to[1];
            ride.path.remove(0);
        }
        return true;
    }

    private static void advance(Ride ride) {
        switch (ride.status) {
            case "SEARCHING":
                ride.cab = freeCabs(ride.pickup, ride.carType).stream().findFirst().orElse(null);
                if (ride.cab != null) {
                    ride.cab.free = false;
                    ride.path.add(ride.pickup);
                    ride.status = "ALLOCATED";
                }
                break;
            case "ALLOCATED":
                if (drive(ride))
                    ride.status = "ARRIVED";
                break;
            case "ARRIVED":
                ride.path = legs(ride.pickup, ride.destination);
                ride.status = "ONGOING";
                break;
            case "ONGOING":
                if (drive(ride))
                    ride.status = "PAYMENT_REQUEST";
                break;
        }
    }

    private static Map<String, Object> orderData(Ride ride) {
        List<Object> cars = new ArrayList<>(), carRoute = new ArrayList<>();
        List<double[]> ahead = new ArrayList<>(ride.path);
        double toPickup = 0;
        if (ride.cab == null) {
            List<Cab> free = freeCabs(ride.pickup, null);
            for (Cab cab : free)
                cars.add(cab.item());
            toPickup = free.isEmpty() ? 0 : distance(ride.pickup, free.get(0).at());
        } else {
            cars.add(ride.cab.item());
            ahead.add(0, ride.cab.at());
            for (double[] point : ahead)
                carRoute.add(coord(point));
            if (ride.status.equals("ALLOCATED"))
                toPickup = length(ahead);
        }
        double toGo = length(ride.status.equals("ONGOING") ? ahead : legs(ride.pickup, ride.destination));
        boolean priced = ride.status.equals("PAYMENT_REQUEST") || ride.status.equals("RATE");
        return map("status", ride.status, "details", ride.cab == null ? null : ride.cab.details(), "waypoints", ride.waypoints,
                "arrivalTime", map("seconds", Math.round(toPickup / SPEED)), "eta", map("seconds", Math.round(toGo / SPEED)),
                "prices", priced ? List.of(price(ride.fare)) : range(ride.fare),
                "carRoute", carRoute, "cars", cars);
    }

    /** The first poll shows the order as created; each later one moves it on first. */
    private static Reply poll(User user) {
        Ride ride = user.ride;
        if (ride == null)
            return ok().data(map("result", map("code", "NOTHING")));
        if (ride.polls++ > 0)
            advance(ride);
        return ok().data(map("order", orderData(ride), "result", map("code", "START_POLLING")));
    }

    private static Reply cancel(User user) {
        Ride ride = user.ride;
        if (ride == null)
            return fail("You have no order to cancel.");
        if (!ride.status.equals("SEARCHING") && !ride.status.equals("ALLOCATED"))
            return fail("The car has arrived; the order can't be cancelled any more.");
        if (ride.cab != null)
            ride.cab.free = true;
        user.ride = null;
        return new Reply(true, "RESTART", "cancelled").message("TOAST", null, "Your order has been cancelled.");
    }

    /** accept with a card of the rider's (cardId), or reject to pay on board. */
    private static Reply pay(User user, JsonObject json) {
        Ride ride = user.ride;
        if (ride == null || !ride.status.equals("PAYMENT_REQUEST"))
            return fail("There is nothing to pay.");
        boolean accept = json.get("accept").getAsBoolean();
        if (accept && !user.cardNumbers.containsKey(String.valueOf(text(json, "cardId"))))
            return fail("This card is not known; please add it again.");
        ride.status = "RATE";
        return ok().message("TOAST", null, accept ? "Paid by card." : "Please pay the driver.");
    }

    private static Reply rate(User user, int rating, String comment) {
        Ride ride = user.ride;
        if (ride == null || !ride.status.equals("RATE"))
            return fail("There is no ride to rate.");
        if (rating < 1 || rating > 5)
            return fail("Please give 1 to 5 stars.");
        Cab cab = ride.cab;
        cab.rating = (cab.rating * cab.ratings + rating) / ++cab.ratings;
        cab.free = true;
        user.history.add(0, map("date", ride.created, "route", route(ride.waypoints, legs(ride.pickup, ride.destination)),
                "price", List.of(price(ride.fare)), "driverInfo", cab.details(), "comment", comment));
        user.ride = null;
        return ok();
    }

    /** The free cars within 3 km, of the car type when one is given, nearest first, five at most. */
    private static List<Cab> freeCabs(double[] point, String carType) {
        List<Cab> cabs = new ArrayList<>();
        for (Cab cab : fleet)
            if (cab.free && (carType == null || carType.equals(cab.type)) && distance(point, cab.at()) < 3000)
                cabs.add(cab);
        cabs.sort(Comparator.comparingDouble(cab -> distance(point, cab.at())));
        return cabs.subList(0, Math.min(5, cabs.size()));
    }

    /** START_POLLING while the rider has an order, the rating included, so the app goes to it. */
    private static Reply nearbyCars(User user, double[] point) {
        List<Object> cars = new ArrayList<>();
        List<Cab> cabs = freeCabs(point, null);
        for (Cab cab : cabs)
            cars.add(cab.item());
        return ok().result(user.ride != null ? "START_POLLING" : "NOTHING", false).data(map("cars", cars,
                "arrivalTime", cabs.isEmpty() ? null : map("seconds", Math.round(distance(point, cabs.get(0).at()) / SPEED))));
    }
}
