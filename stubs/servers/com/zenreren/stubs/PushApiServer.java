package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server's device API (host pnapi.appstore.example):
 * GET /app/updateDeviceToken?deviceId=..&amp;deviceToken=.. records the device's token and
 * answers {"status":200}; a request without a deviceToken gets {"status":400}. Another path
 * gets 404.
 */
public final class PushApiServer implements HttpHandler {

    /** The query fields of each token update received, in order. */
    public static final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/pnapi.appstore.example".length());
        if (!path.equals("/app/updateDeviceToken")) {
            StubServer.send(exchange, 404, "application/json", "{\"status\":404}");
            return;
        }
        Map<String, String> fields = PushServer.form(exchange.getRequestURI().getRawQuery());
        String token = fields.get("deviceToken");
        if (token == null || token.isEmpty() || token.equals("null")) {
            StubServer.send(exchange, 200, "application/json", "{\"status\":400}");
            return;
        }
        tokens.add(fields);
        StubServer.send(exchange, 200, "application/json", "{\"status\":200}");
    }
}
