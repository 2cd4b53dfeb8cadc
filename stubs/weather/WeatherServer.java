// Stand-in for the weather service that TopActivity asks (a public host, not reached here): a small
// HTTP server on this machine that answers "?lat=..&lon=.." with the weather of the nearest place in
// its own table, as JSON with weather[0].main, weather[0].description and main.temp in Kelvin.
// Point the app at it with the system property "weather.url" (see url()).
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {
    /** name, latitude, longitude, main, description, temperature in Kelvin */
    private static final Object[][] TABLE = {
        {"Tokyo", 35.68, 139.69, "Clear", "sky is clear", 293.15},
        {"Osaka", 34.69, 135.50, "Rain", "light rain", 288.4},
        {"Sapporo", 43.06, 141.35, "Snow", "light snow", 271.0},
        {"London", 51.51, -0.13, "Clouds", "few clouds", 283.7},
        {"New York", 40.71, -74.01, "Thunderstorm", "thunderstorm with rain", 299.8},
    };

    private final HttpServer mServer;

    public WeatherServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        mServer.start();
    }

    /** The request pattern the app formats with latitude and longitude. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/data/2.5/weather?lat=%s&lon=%s&cnt=1";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                query.put(pair.substring(0, index), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            Object[] nearest = TABLE[0];
            double best = Double.MAX_VALUE;
            for (Object[] row : TABLE) {
                double dLat = lat - (Double) row[1];
                double dLon = lon - (Double) row[2];
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = row;
                }
            }
            body = "{\"weather\":[{\"main\":\"" + nearest[3]
                    + "\",\"description\":\"" + nearest[4] + "\"}],\"main\":{\"temp\":" + nearest[5] + "}}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"message\":\"lat and lon are required\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
