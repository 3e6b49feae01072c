package com.zenreren.stubs;

import app.core.ServerUrls;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for every server the app calls: one HTTP server on loopback. Each stand-in handles
 * the paths of one host; a request for https://HOST/PATH arrives as /HOST/PATH (see
 * {@link ServerUrls}). {@link #start()} starts it once, registers every stand-in and points
 * the app's setting at it.
 */
public final class StubServer {

    private static StubServer instance;

    private final HttpServer server;
    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        // Serves plain HTTP on an ephemeral loopback port for every host, unlike the real hosts,
        // which the app's URLs reach over HTTPS under their own names.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts the server (once), registers the stand-ins, and sets the app's server setting. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
            // each server stand-in registers its host here
            instance.register("push.example", new PushServer());
            instance.register("pnapi.appstore.example", new PushApiServer());
            StoreServer store = new StoreServer();
            instance.register(StoreServer.HOST, store);
            instance.register(MarketServer.HOST, new MarketServer(store));
            instance.register(AptoideServer.HOST, new AptoideServer(store));
            instance.register("api.ipayy.com", new BillingServer());
            instance.register("ads.sdk.example", new AdSdkServer());
            instance.register(AdPollServer.HOST, new AdPollServer());
            instance.register(AdConfirmServer.HOST, new AdConfirmServer());
            instance.register(AdReportServer.HOST, new AdReportServer());
            instance.register(AnswersServer.HOST, new AnswersServer());
            instance.register(VideoThumbnailServer.HOST, new VideoThumbnailServer());
        }
        System.setProperty(ServerUrls.SETTING, instance.baseUrl());
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sends the requests for {@code host} to {@code handler}; the path it sees starts with /HOST/. */
    public void register(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int end = path.indexOf('/', 1);
        String host = path.substring(1, end < 0 ? path.length() : end);
        HttpHandler handler = hosts.get(host);
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Reads the whole request body as UTF-8. */
    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
