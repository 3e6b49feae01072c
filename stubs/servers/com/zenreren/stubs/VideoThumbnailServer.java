package com.zenreren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video thumbnail host (img.youtube.com) that the details page's video slot
 * loads: GET /vi/ID/0.jpg answers a plain placeholder JPEG, one solid colour taken from the
 * video id. Another path gets 404.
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
        BufferedImage image = new BufferedImage(48, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((parts[3].hashCode() & 0xff) / 255f, 0.5f, 0.6f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        StubServer.send(exchange, 200, "image/jpeg", out.toByteArray());
    }
}
