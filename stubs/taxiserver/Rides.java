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

import static taxiserver.TaxiServer.fail;
import static taxiserver.TaxiServer.map;
import static taxiserver.TaxiServer.ok;
import static taxiserver.TaxiServer.text;

/**
 * Stand-in for the app's backend server, which can't be had here: its ride part. It ships a small
 * list of places around Budapest and a fleet of cars parked near them. Routes run along the
 * latitude, then the longitude (two legs); their length gives the ride time and the price. An
 * order moves on each time it is polled: searching, then a free car of the asked type is
 * allocated and drives towards the pickup STEP_METERS per poll, arrives, drives the route, asks
 * for payment, and waits for the rating, which puts it into the rider's history.
 */
final class Rides {
    static final double SPEED = 25 / 3.6;
    static final double STEP_METERS = 600;
    static final int PREORDER_MINUTES = 30;
    static final List<Map<String, Object>> CAR_TYPES = List.of(
            carType("CLASSIC", "Classic", "A saloon for up to 4 passengers.", 1000, 400),
            carType("COMBI", "Combi", "An estate car for up to 5 passengers and more luggage.", 1200, 450),
            carType("MAXI", "Maxi", "A van for up to 6 passengers.", 1500, 550));
    static final int OPTION_FEE = 300;
    private static final String[] DRIVERS = {"Kovács Anna", "Nagy Péter", "Tóth Gábor", "Szabó Éva", "Horváth Zoltán"};
    private static final String[] MODELS = {"Toyota Corolla", "Skoda Octavia Combi", "Ford Transit Custom"};

    /** Name, address, service area, latitude, longitude; a fifth column names the zone whose fixed pickup point it is. */
    private static final String[][] PLACES = {
            {"Deák Ferenc tér", "Deák Ferenc tér, 1052 Budapest", "Budapest", "47.4979", "19.0546"},
            {"Parliament", "Kossuth Lajos tér 1-3, 1055 Budapest", "Budapest", "47.5071", "19.0456"},
            {"Buda Castle", "Szent György tér 2, 1014 Budapest", "Budapest", "47.4962", "19.0396"},
            {"Heroes' Square", "Hősök tere, 1146 Budapest", "Budapest", "47.5150", "19.0778"},
            {"Great Market Hall", "Vámház körút 1-3, 1093 Budapest", "Budapest", "47.4870", "19.0584"},
            {"Széchenyi Thermal Bath", "Állatkerti körút 9-11, 1146 Budapest", "Budapest", "47.5186", "19.0823"},
            {"Margaret Island", "Margitsziget, 1138 Budapest", "Budapest", "47.5270", "19.0478"},
            {"Gellért Hill", "Szent Gellért rakpart, 1118 Budapest", "Budapest", "47.4866", "19.0471"},
            {"Oktogon", "Oktogon, 1067 Budapest", "Budapest", "47.5056", "19.0636"},
            {"Móricz Zsigmond körtér", "Móricz Zsigmond körtér, 1114 Budapest", "Budapest", "47.4775", "19.0468"},
            {"Keleti station, main entrance", "Kerepesi út 2-6, 1087 Budapest", "Budapest", "47.5003", "19.0838", "Keleti station"},
            {"Keleti station, Thököly út", "Thököly út 2, 1087 Budapest", "Budapest", "47.5015", "19.0861", "Keleti station"},
            {"Airport Terminal 2A", "Liszt Ferenc Airport, 1185 Budapest", "Airport", "47.4352", "19.2556", "Airport"},
            {"Airport Terminal 2B", "Liszt Ferenc Airport, 1185 Budapest", "Airport", "47.4339", "19.2601", "Airport"},
            {"Szentendre Main Square", "Fő tér, 2000 Szentendre", "Szentendre", "47.6694", "19.0755"},
            {"Budaörs town hall", "Szabadság út 134, 2040 Budaörs", "Budaörs", "47.4614", "18.9580"},
    };

    private static final List<Map<String, Object>> fleet = new ArrayList<>();
    private static int nextId;

    /** An order in progress. */
    static final class Ride {
        final int id = ++nextId;
        final long created = System.currentTimeMillis();
        final JsonArray waypoints;
        final double[] pickup, destination;
        final String carType;
        final double price;
        final Map<String, Object> route;
        String status = "SEARCHING";
        int polls;
        Map<String, Object> car;
        List<double[]> path = new ArrayList<>();

        Ride(JsonArray points, String carType, double price, Map<String, Object> route) {
            this.waypoints = points;
            this.pickup = coordinates(points.get(0).getAsJsonObject());
            this.destination = points.size() > 1 ? coordinates(points.get(points.size() - 1).getAsJsonObject()) : null;
            this.carType = carType;
            this.price = price;
            this.route = route;
        }
    }

    private Rides() {
    }

    private static Map<String, Object> carType(String id, String title, String description, int base, int perKm) {
        return map("id", id, "title", title, "description", description, "base", base, "perKm", perKm);
    }

    static void reset() {
        fleet.clear();
        nextId = 0;
        for (int i = 0; i < PLACES.length; i++) {
            double angle = i * 2.4;
            fleet.add(map("id", 100 + i, "carType", CAR_TYPES.get(i % 3).get("id"), "driver", DRIVERS[i % DRIVERS.length],
                    "model", MODELS[i % 3], "plate", "TAX-" + (100 + i), "rating", 5.0, "ratings", 1,
                    "lat", lat(PLACES[i]) + 0.004 * Math.sin(angle), "lng", lng(PLACES[i]) + 0.006 * Math.cos(angle),
                    "bearing", Math.toDegrees(angle) % 360, "free", true));
        }
    }

    static Map<String, Object> config() {
        List<Object> carTypes = new ArrayList<>();
        for (Map<String, Object> type : CAR_TYPES)
            carTypes.add(map("id", type.get("id"), "title", type.get("title"), "description", type.get("description")));
        return map("carTypes", carTypes,
                "options", List.of(map("id", "PET", "type", "SWITCH", "title", "Pet on board", "values", List.of("OFF", "ON")),
                        map("id", "LUGGAGE", "type", "SELECT", "title", "Luggage", "values", List.of("None", "Small", "Large"))),
                "paymentMethods", List.of("ONBOARD", "ONLINE"),
                "preorderDisabled", false, "arrivalTimeHidden", false, "destinationRequired", false);
    }

    static Reply route(String route, TaxiServer.User user, JsonObject json, Map<String, String> query) {
        switch (route) {
            case "GET pickup-points":
                return pickupPoints(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")));
            case "GET addresses":
                return search(query.getOrDefault("q", ""));
            case "GET service-areas":
                List<Object> areas = new ArrayList<>();
                for (String name : areaNames())
                    areas.add(map("name", name, "location", coord(areaCentre(name))));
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
                return nearbyCars(user, new double[]{Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))});
            case "GET advert":
                return advert(user);
            case "GET rides":
                return ok().data(map("data", map("history", user.history, "future", user.preorders)));
            case "POST rides/delete":
                int id = json.get("id").getAsInt();
                boolean deleted = user.preorders.removeIf(preorder -> preorder.get("id").equals(id));
                return ok().result(null, deleted);
            default:
                Reply reply = fail("Unknown call: " + route);
                reply.code = 404;
                return reply;
        }
    }

    // ---- places and areas

    private static double lat(String[] place) {
        return Double.parseDouble(place[3]);
    }

    private static double lng(String[] place) {
        return Double.parseDouble(place[4]);
    }

    static Set<String> areaNames() {
        Set<String> names = new LinkedHashSet<>();
        for (String[] place : PLACES)
            names.add(place[2]);
        return names;
    }

    private static double[] areaCentre(String area) {
        double lat = 0, lng = 0;
        int n = 0;
        for (String[] place : PLACES)
            if (place[2].equals(area)) {
                lat += lat(place);
                lng += lng(place);
                n++;
            }
        return new double[]{lat / n, lng / n};
    }

    /** Within 3 km of a place of the area, or 10 km of the centre of Budapest. */
    private static boolean inService(double[] point) {
        for (String[] place : PLACES)
            if (distance(point, new double[]{lat(place), lng(place)}) < 3000)
                return true;
        return distance(point, areaCentre("Budapest")) < 10000;
    }

    private static Map<String, Object> waypoint(String type, String name, String text, double[] point) {
        return map("type", type, "place", map("address", map("name", name, "text", text), "coordinates", coord(point)));
    }

    private static Map<String, Object> waypoint(String type, String[] place) {
        return waypoint(type, place[0], place[1], new double[]{lat(place), lng(place)});
    }

    /**
     * Inside 400 m of a zone's fixed pickup points, those points (P_RESTRICTED, nearest first);
     * elsewhere in the service the asked point itself (P_VALID), named after the nearest place.
     */
    private static Reply pickupPoints(double lat, double lng) {
        double[] point = {lat, lng};
        List<Object> points = new ArrayList<>();
        if (inService(point)) {
            String[] nearest = null, nearestZonePoint = null;
            for (String[] place : PLACES) {
                double d = distance(point, new double[]{lat(place), lng(place)});
                if (place.length > 5 && d < 400 && (nearestZonePoint == null || d < distance(point,
                        new double[]{lat(nearestZonePoint), lng(nearestZonePoint)})))
                    nearestZonePoint = place;
                if (nearest == null || d < distance(point, new double[]{lat(nearest), lng(nearest)}))
                    nearest = place;
            }
            if (nearestZonePoint != null) {
                List<String[]> zone = new ArrayList<>();
                for (String[] place : PLACES)
                    if (place.length > 5 && place[5].equals(nearestZonePoint[5]))
                        zone.add(place);
                zone.sort(Comparator.comparingDouble(place -> distance(point, new double[]{lat(place), lng(place)})));
                for (String[] place : zone)
                    points.add(waypoint("P_RESTRICTED", place));
            } else {
                boolean near = distance(point, new double[]{lat(nearest), lng(nearest)}) < 150;
                points.add(waypoint("P_VALID", (near ? "" : "Near ") + nearest[0], nearest[1], point));
            }
        }
        return ok().data(map("points", points));
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The places whose name or address holds the text, accents and case aside. */
    private static Reply search(String text) {
        List<Object> points = new ArrayList<>();
        for (String[] place : PLACES)
            if (fold(place[0] + " " + place[1]).contains(fold(text.trim())))
                points.add(waypoint("P_VALID", place));
        return ok().data(map("points", points));
    }

    // ---- routes and prices

    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, Object> coord(double[] point) {
        return map("lat", point[0], "lng", point[1]);
    }

    private static double[] coordinates(JsonObject waypoint) {
        JsonObject place = waypoint.getAsJsonObject("place");
        if (place == null || !place.has("coordinates"))
            return null;
        JsonObject c = place.getAsJsonObject("coordinates");
        return new double[]{c.get("lat").getAsDouble(), c.get("lng").getAsDouble()};
    }

    private static Map<String, Object> price(double value) {
        return map("value", Math.round(value / 10) * 10.0, "decimals", 0, "currency", "HUF");
    }

    private static List<double[]> legs(double[] from, double[] to) {
        List<double[]> legs = new ArrayList<>();
        legs.add(from);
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

    /** The fare: the car type's base fee and fee per km, plus a fee for each option chosen. */
    private static double fare(JsonObject order, double meters) {
        String carType = carType(order);
        Map<String, Object> type = CAR_TYPES.stream().filter(t -> t.get("id").equals(carType)).findFirst().orElseThrow();
        double fare = (int) type.get("base") + (int) type.get("perKm") * meters / 1000;
        if (order != null && order.has("carTypes"))
            for (JsonElement option : order.getAsJsonArray("carTypes"))
                if (option.getAsJsonObject().has("selectedIndex") && option.getAsJsonObject().get("selectedIndex").getAsInt() > 0)
                    fare += OPTION_FEE;
        return fare;
    }

    private static String carType(JsonObject order) {
        if (order == null || !order.has("carClass"))
            return "CLASSIC";
        return order.getAsJsonObject("carClass").get("id").getAsString();
    }

    private static Map<String, Object> routeOf(JsonArray points, List<double[]> line) {
        List<Object> polyline = new ArrayList<>();
        for (double[] point : line)
            polyline.add(coord(point));
        double meters = length(line);
        return map("waypoints", points, "polyline", polyline, "duration", map("seconds", Math.round(meters / SPEED)),
                "distance", map("text", String.format(Locale.ROOT, "%.1f km", meters / 1000)));
    }

    private static Reply estimate(JsonObject json) {
        JsonArray points = json.getAsJsonArray("waypoints");
        double[] from = points == null || points.isEmpty() ? null : coordinates(points.get(0).getAsJsonObject());
        double[] to = points == null || points.size() < 2 ? null : coordinates(points.get(points.size() - 1).getAsJsonObject());
        if (from == null || to == null)
            return fail("A route needs a pickup point and a destination.");
        List<double[]> line = legs(from, to);
        double fare = fare(json.getAsJsonObject("order"), length(line));
        return ok().data(map("priceRange", List.of(price(fare * 0.9), price(fare * 1.2)), "route", routeOf(points, line)));
    }

    // ---- orders

    private static Reply createOrder(TaxiServer.User user, JsonObject json) {
        JsonArray points = json.getAsJsonArray("waypoints");
        JsonObject order = json.has("order") ? json.getAsJsonObject("order") : new JsonObject();
        double[] from = points == null || points.isEmpty() ? null : coordinates(points.get(0).getAsJsonObject());
        if (from == null || !inService(from))
            return fail("Please choose a pickup point in the service area.");
        double[] to = points.size() > 1 ? coordinates(points.get(points.size() - 1).getAsJsonObject()) : null;
        List<double[]> line = legs(from, to);
        double fare = fare(order, length(line));
        if (order.has("scheduledTime")) {
            long time = order.getAsJsonObject("scheduledTime").get("time").getAsLong();
            if (time < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(PREORDER_MINUTES - 1))
                return fail("A preorder must be at least " + PREORDER_MINUTES + " minutes ahead.");
            user.preorders.add(map("id", ++nextId, "details", map("paymentType", paymentType(order), "date", time),
                    "route", routeOf(points, line), "price", List.of(price(fare * 0.9), price(fare * 1.2))));
            return ok().result("SHOW_PREORDERS", false);
        }
        if (user.ride != null)
            return fail("You have an order in progress.");
        user.ride = new Ride(points, carType(order), fare, routeOf(points, line));
        return ok().result("START_POLLING", false);
    }

    private static String paymentType(JsonObject order) {
        return order.has("paymentType") ? order.get("paymentType").getAsString() : "ONBOARD";
    }

    private static double[] position(Map<String, Object> car) {
        return new double[]{(double) car.get("lat"), (double) car.get("lng")};
    }

    /** Moves the car STEP_METERS along ride.path; true when it has reached the path's end. */
    private static boolean drive(Ride ride) {
        double left = STEP_METERS;
        while (!ride.path.isEmpty()) {
            double[] from = position(ride.car), to = ride.path.get(0);
            double d = distance(from, to);
            if (d > left) {
                double f = left / d;
                ride.car.put("lat", from[0] + (to[0] - from[0]) * f);
                ride.car.put("lng", from[1] + (to[1] - from[1]) * f);
                ride.car.put("bearing", (Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0])) + 360) % 360);
                return false;
            }
            left -= d;
            ride.car.put("lat", to[0]);
            ride.car.put("lng", to[1]);
            ride.path.remove(0);
        }
        return true;
    }

    private static void advance(Ride ride) {
        switch (ride.status) {
            case "SEARCHING":
                ride.car = freeCars(ride.pickup, ride.carType).stream().findFirst().orElse(null);
                if (ride.car != null) {
                    ride.car.put("free", false);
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

    private static Map<String, Object> carItem(Map<String, Object> car) {
        return map("id", car.get("id"), "carType", car.get("carType"),
                "location", map("bearing", car.get("bearing"), "coordinates", coord(position(car))));
    }

    private static Map<String, Object> orderData(Ride ride) {
        List<Object> cars = new ArrayList<>();
        List<Object> carRoute = new ArrayList<>();
        Map<String, Object> details = null;
        double toPickup = 0;
        if (ride.car == null) {
            for (Map<String, Object> car : freeCars(ride.pickup, null))
                cars.add(carItem(car));
        } else {
            cars.add(carItem(ride.car));
            carRoute.add(coord(position(ride.car)));
            for (double[] point : ride.path)
                carRoute.add(coord(point));
            if (ride.status.equals("ALLOCATED"))
                toPickup = distance(position(ride.car), ride.pickup);
            details = map("driver", map("name", ride.car.get("driver"), "rating", ride.car.get("rating"),
                    "phone", map("number", "+36 30 555 0" + ride.car.get("id"))),
                    "car", map("model", ride.car.get("model"), "plate", ride.car.get("plate")));
        }
        double toGo = ride.status.equals("ONGOING") ? length(carRoute(ride)) : length(legs(ride.pickup, ride.destination));
        boolean final_ = ride.status.equals("PAYMENT_REQUEST") || ride.status.equals("RATE");
        return map("status", ride.status, "details", details, "waypoints", ride.waypoints,
                "arrivalTime", map("seconds", Math.round(toPickup / SPEED)), "eta", map("seconds", Math.round(toGo / SPEED)),
                "prices", final_ ? List.of(price(ride.price)) : List.of(price(ride.price * 0.9), price(ride.price * 1.2)),
                "carRoute", carRoute, "cars", cars);
    }

    private static List<double[]> carRoute(Ride ride) {
        List<double[]> line = new ArrayList<>();
        line.add(position(ride.car));
        line.addAll(ride.path);
        return line;
    }

    /** The first poll shows the order as created; each later one moves it on first. */
    private static Reply poll(TaxiServer.User user) {
        Ride ride = user.ride;
        if (ride == null)
            return ok().data(map("result", map("code", "NOTHING")));
        if (ride.polls++ > 0)
            advance(ride);
        return ok().data(map("order", orderData(ride), "result", map("code", "START_POLLING")));
    }

    private static Reply cancel(TaxiServer.User user) {
        Ride ride = user.ride;
        if (ride == null)
            return new Reply(false, "NOTHING", "No order to cancel.").message("TOAST", null, "You have no order to cancel.");
        if (!ride.status.equals("SEARCHING") && !ride.status.equals("ALLOCATED"))
            return fail("The car has arrived; the order can't be cancelled any more.");
        if (ride.car != null)
            ride.car.put("free", true);
        user.ride = null;
        return new Reply(true, "RESTART", "cancelled").message("TOAST", null, "Your order has been cancelled.");
    }

    /** accept with a card of the rider's (cardId), or reject to pay on board. */
    private static Reply pay(TaxiServer.User user, JsonObject json) {
        Ride ride = user.ride;
        if (ride == null || !ride.status.equals("PAYMENT_REQUEST"))
            return fail("There is nothing to pay.");
        boolean accept = json.get("accept").getAsBoolean();
        if (accept && !TaxiServer.Cards.owns(user, text(json, "cardId")))
            return fail("This card is not known; please add it again.");
        ride.status = "RATE";
        return ok().message("TOAST", null, accept ? "Paid by card." : "Please pay the driver.");
    }

    private static Reply rate(TaxiServer.User user, int rating, String comment) {
        Ride ride = user.ride;
        if (ride == null || !ride.status.equals("RATE"))
            return fail("There is no ride to rate.");
        if (rating < 1 || rating > 5)
            return fail("Please give 1 to 5 stars.");
        Map<String, Object> car = ride.car;
        int count = (int) car.get("ratings");
        car.put("rating", ((double) car.get("rating") * count + rating) / (count + 1));
        car.put("ratings", count + 1);
        car.put("free", true);
        Map<String, Object> driverInfo = map("driver", map("name", car.get("driver"), "rating", car.get("rating")),
                "car", map("model", car.get("model"), "plate", car.get("plate")));
        user.history.add(0, map("date", ride.created, "route", ride.route, "price", List.of(price(ride.price)),
                "driverInfo", driverInfo, "comment", comment));
        user.ride = null;
        return ok();
    }

    /** The free cars within 3 km, of the car type when one is given, nearest first, five at most. */
    private static List<Map<String, Object>> freeCars(double[] point, String carType) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Map<String, Object> car : fleet)
            if ((boolean) car.get("free") && (carType == null || carType.equals(car.get("carType")))
                    && distance(point, position(car)) < 3000)
                cars.add(car);
        cars.sort(Comparator.comparingDouble(car -> distance(point, position(car))));
        return cars.subList(0, Math.min(5, cars.size()));
    }

    /** START_POLLING while the rider has an order before the rating, so the app shows it. */
    private static Reply nearbyCars(TaxiServer.User user, double[] point) {
        boolean tracking = user.ride != null && !user.ride.status.equals("RATE");
        List<Map<String, Object>> free = freeCars(point, null);
        List<Object> cars = new ArrayList<>();
        for (Map<String, Object> car : free)
            cars.add(carItem(car));
        Map<String, Object> arrival = free.isEmpty() ? null : map("seconds", Math.round(distance(point, position(free.get(0))) / SPEED));
        return ok().result(tracking ? "START_POLLING" : "NOTHING", false).data(map("cars", cars, "arrivalTime", arrival));
    }

    /** While an order runs: one of the promo codes not redeemed yet, or nothing. */
    private static Reply advert(TaxiServer.User user) {
        List<String> codes = TaxiServer.promoCodes();
        if (user.ride == null || codes.isEmpty())
            return ok().data(map());
        String code = codes.get(user.ride.id % codes.size());
        return ok().data(map("items", List.of(map("type", "TEXT", "value", "Promo code " + code),
                map("type", "COMMENT", "value", "Redeem it under Promo codes before your next ride."))));
    }
}
