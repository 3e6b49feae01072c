package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mobile-ads SDK's ad server (host ads.sdk.example). GET /getad?unit=U&format=F
 * answers the ad of unit U from stubs/servers/ad-units.json when the unit serves format F (200,
 * JSON), 204 when it does not, 400 without a unit.
 */
public final class AdSdkServer implements HttpHandler {
    public static final String HOST = "ads.sdk.example";
    private final JSONObject units;

    public AdSdkServer() throws IOException {
        try {
            units = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servers/ad-units.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String unit = query.get("unit");
        String format = query.get("format");
        if (!exchange.getRequestURI().getPath().endsWith("/getad") || unit == null || format == null) {
            StubServer.send(exchange, 400, "text/plain", "unit and format are needed");
            return;
        }
        JSONObject config = units.optJSONObject(unit);
        if (config == null || !serves(config.optJSONArray("formats"), format)) {
            StubServer.send(exchange, 204, "text/plain", "");
            return;
        }
        try {
            JSONObject ad = new JSONObject(config.toString());
            ad.remove("formats");
            ad.put("unit", unit);
            ad.put("format", format);
            ad.put("base_url", "https://" + HOST + "/");
            ad.put("html", "<html><body style=\"margin:0;background:" + config.optString("color") + "\"><h1>"
                    + config.optString("headline") + "</h1><p>" + config.optString("body") + "</p></body></html>");
            StubServer.send(exchange, 200, "application/json", ad.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean serves(JSONArray formats, String format) {
        for (int i = 0; formats != null && i < formats.length(); i++) {
            if (format.equals(formats.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
