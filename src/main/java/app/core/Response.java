/*
 * Holds a status code, the body bytes and the header map exactly as passed; the array and the map
 * are stored by reference.
 */
package app.core;

import java.util.Map;

/** A raw network response: status code, body and headers. */
public final class Response {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public Response(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
