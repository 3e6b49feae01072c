package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad confirm server (host api.service.example). GET device/clientad/ads/confirm
 * with imei and notification_id answers showNotification: true for an ad of ads.json, false for
 * an unknown one.
 */
public final class AdConfirmServer implements HttpHandler {

    public static final String HOST = "api.service.example";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        Map<String, String> params = AdPollServer.query(exchange);
        if (!path.equals("device/clientad/ads/confirm") || !params.containsKey("notification_id")
                || !params.containsKey("imei")) {
            StubServer.send(exchange, 400, "application/json", "{\"error\":\"bad confirm request\"}");
            return;
        }
        try {
            boolean known = false;
            JSONArray ads = AdPollServer.catalogue().getJSONArray("notifications");
            for (int i = 0; i < ads.length(); i++) {
                known |= ads.getJSONObject(i).getString("notification_id").equals(params.get("notification_id"));
            }
            StubServer.send(exchange, 200, "application/json",
                    new JSONObject().put("showNotification", known).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
