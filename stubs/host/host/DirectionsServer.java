// Stand-in for Google's directions server (not reachable here): a small HTTP server on loopback
// that the JVM's standard proxy setting points the app's http:// directions URL at. It answers
// /maps/api/directions/json from the table in Places with a route along the straight line between
// the two places, a point every 30 m or so, in the Directions JSON shape.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.location.Address;

public final class DirectionsServer {
    private static HttpServer server;

    private DirectionsServer() {
    }

    /** Starts the server once and points http.proxyHost/http.proxyPort at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/maps/api/directions/json", exchange -> {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static String answer(String rawQuery) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        List<Address> origin = Places.find(parameters.getOrDefault("origin", ""), 1);
        List<Address> destination = Places.find(parameters.getOrDefault("destination", ""), 1);
        if (origin.isEmpty() || destination.isEmpty()) {
            return "{\"status\":\"NOT_FOUND\",\"routes\":[]}";
        }
        double lat1 = origin.get(0).getLatitude(), lon1 = origin.get(0).getLongitude();
        double lat2 = destination.get(0).getLatitude(), lon2 = destination.get(0).getLongitude();
        double metres = Math.hypot((lat2 - lat1) * 111000, (lon2 - lon1) * 111000 * Math.cos(Math.toRadians(lat1)));
        int steps = Math.max(1, (int) Math.ceil(metres / 30));
        StringBuilder points = new StringBuilder();
        long previousLat = 0, previousLon = 0;
        for (int i = 0; i <= steps; i++) {
            long lat = Math.round((lat1 + (lat2 - lat1) * i / steps) * 1e5);
            long lon = Math.round((lon1 + (lon2 - lon1) * i / steps) * 1e5);
            encode(lat - previousLat, points);
            encode(lon - previousLon, points);
            previousLat = lat;
            previousLon = lon;
        }
        String encoded = points.toString().replace("\\", "\\\\");
        // Only legs, steps and their polyline points are sent; Google's answer also carries
        // overview_polyline, bounds, distances and durations.
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"" + encoded + "\"}}]}]}]}";
    }

    /** Encoded polyline format: zigzag value in 5-bit chunks, each offset by 63. */
    private static void encode(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
