package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the analytics events server (host events.answers.example): POST /spi/v2/events
 * with one JSON event a line keeps the events and answers 202; a line that is no JSON object gets
 * 400, another path 404. Every request is counted.
 */
public final class AnswersServer implements HttpHandler {
    public static final String HOST = "events.answers.example";

    /** The events received, in order. */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Requests received, answered or not. */
    public static final AtomicInteger requests = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath().substring(("/" + HOST).length());
        if (!path.equals("/spi/v2/events") || !exchange.getRequestMethod().equals("POST")) {
            StubServer.send(exchange, 404, "text/plain", "");
            return;
        }
        List<JSONObject> received = new java.util.ArrayList<>();
        for (String line : StubServer.body(exchange).split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            try {
                received.add(new JSONObject(line));
            } catch (org.json.JSONException e) {
                StubServer.send(exchange, 400, "text/plain", "not an event: " + line);
                return;
            }
        }
        events.addAll(received);
        StubServer.send(exchange, 202, "text/plain", "");
    }
}
