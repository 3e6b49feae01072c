package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the video thumbnail host (img.youtube.com) that the details page's video slot
 * loads: GET /vi/ID/0.jpg answers the store stand-in's plain placeholder image, one solid colour
 * taken from the video id. Another path gets 404.
 */
public final class VideoThumbnailServer implements HttpHandler {

    public static final String HOST = "img.youtube.com";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // "/img.youtube.com/vi/ID/0.jpg" splits into "", host, "vi", ID, "0.jpg"
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 5 || !parts[2].equals("vi") || !parts[4].equals("0.jpg")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        // Answers PNG bytes typed image/png for a .jpg path and serves only 0.jpg, unlike the real
        // host, which returns the video's JPEG thumbnail and other thumbnail names too.
        StubServer.send(exchange, 200, "image/png", StoreServer.png(parts[3]));
    }
}
