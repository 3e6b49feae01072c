package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server (host push.example): /app/acknowledgeNotification and
 * /app/sendUserActionStatus take a form POST, record its fields and answer {"status":200}.
 * Another path gets 404.
 */
public final class PushServer implements HttpHandler {

    /** Each request received, in order: its path after the host, and its form fields. */
    public static final List<Received> received = new CopyOnWriteArrayList<>();

    public static final class Received {
        public final String path;
        public final Map<String, String> fields;

        Received(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/push.example".length());
        if (!"POST".equals(exchange.getRequestMethod())
                || !(path.equals("/app/acknowledgeNotification") || path.equals("/app/sendUserActionStatus"))) {
            StubServer.send(exchange, 404, "application/json", "{\"status\":404}");
            return;
        }
        received.add(new Received(path, form(StubServer.body(exchange))));
        StubServer.send(exchange, 200, "application/json", "{\"status\":200}");
    }

    /** Decodes name=value pairs joined by &amp;, as a form body or a query string carries them. */
    static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
