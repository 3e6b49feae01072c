/*
 * Pairs a body stream with a header map that starts empty and is filled by callers after
 * construction.
 */
package app.core;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** A received response: its headers and its body stream. */
public class StreamResponse {
    public final Map<String, String> headers = new HashMap<>();
    public final InputStream content;

    public StreamResponse(InputStream content) {
        this.content = content;
    }
}
