package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad report server (host api.adstore.example). POST device/clientad/report takes
 * one report as JSON; a report with notification_id and action is recorded and answered 200,
 * anything else 400.
 */
public final class AdReportServer implements HttpHandler {

    public static final String HOST = "api.adstore.example";

    /** The reports received, in order. */
    public static final List<JSONObject> REPORTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(HOST.length() + 2);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.equals("device/clientad/report")) {
            StubServer.send(exchange, 404, "text/plain", "unknown request " + path);
            return;
        }
        try {
            JSONObject report = new JSONObject(StubServer.body(exchange));
            if (!report.has("notification_id") || !report.has("action")) {
                StubServer.send(exchange, 400, "application/json", "{\"error\":\"notification_id and action are needed\"}");
                return;
            }
            REPORTS.add(report);
            StubServer.send(exchange, 200, "application/json", "{\"status\":\"recorded\"}");
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "application/json", "{\"error\":\"not JSON\"}");
        }
    }
}
