// A small working replacement for the app's backend (HttpDispatcher.BASE_URL), which cannot be had
// here. It keeps shared sightings in memory and answers with those near a point. Run it with
// `java stubs/backend/PokeShareBackend.java <port>` and point the app at it as its HTTP proxy
// (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>): the path of the absolute request URI is read.
//   GET  /nearby?id=<id or -1>&longitude=<lng>&latitude=<lat>  sightings within RADIUS_KM
//   POST /share  with the form id, longitude, latitude        stores one sighting
// Answers are one line of JSON: [{"id": n, "latitude": x, "longitude": y}, ...]. A missing or
// malformed parameter gets status 400 and [{"Endpoint Error": n, "Description": "..."}].
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PokeShareBackend {

    public static final double RADIUS_KM = 5;

    private final List<double[]> sightings = new ArrayList<>(); // {id, latitude, longitude}

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Backend replacement listening on port " + port);
    }

    /** Starts a backend with no sightings; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        PokeShareBackend backend = new PokeShareBackend();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/nearby") && exchange.getRequestMethod().equals("GET")) {
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                int id = (int) number(query, "id");
                double latitude = number(query, "latitude"), longitude = number(query, "longitude");
                StringBuilder json = new StringBuilder();
                synchronized (sightings) {
                    for (double[] s : sightings) {
                        if ((id == -1 || id == s[0]) && distanceKm(latitude, longitude, s[1], s[2]) <= RADIUS_KM) {
                            json.append(json.length() == 0 ? "" : ",").append(toJson(s));
                        }
                    }
                }
                send(exchange, 200, "[" + json + "]");
            } else if (path.equals("/share") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                double[] sighting = {(int) number(form, "id"), number(form, "latitude"), number(form, "longitude")};
                synchronized (sightings) {
                    sightings.add(sighting);
                }
                send(exchange, 200, "[" + toJson(sighting) + "]");
            } else {
                send(exchange, 404, error(2, "No such endpoint: " + exchange.getRequestMethod() + " " + path));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(1, e.getMessage()));
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static double number(Map<String, String> values, String name) {
        try {
            double value = Double.parseDouble(values.get(name));
            if (Double.isFinite(value)) return value;
        } catch (NullPointerException | NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("Missing or malformed parameter: " + name);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String toJson(double[] s) {
        return "{\"id\": " + (int) s[0] + ", \"latitude\": " + s[1] + ", \"longitude\": " + s[2] + "}";
    }

    private static String error(int code, String description) {
        return "[{\"Endpoint Error\": " + code + ", \"Description\": \"" + description.replace("\"", "\\\"") + "\"}]";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
