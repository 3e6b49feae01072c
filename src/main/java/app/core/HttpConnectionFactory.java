/*
 * Every URL passes through ServerUrls.resolve before it is opened. One timeout covers connecting
 * and each read, and HttpURLConnection treats 0 as waiting without limit.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the connections the events are sent over, with their timeout. */
public final class HttpConnectionFactory {
    private final int timeoutMillis;

    public HttpConnectionFactory(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(url)).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        return connection;
    }
}
