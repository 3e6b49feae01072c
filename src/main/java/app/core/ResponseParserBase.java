/*
 * Subclasses implement parse and can use readResult to pull the whole body into memory.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Base of response handlers: parse turns a response into a result. */
public abstract class ResponseParserBase {
    public abstract Object parse(StreamResponse stream) throws Exception;

    /** Reads the whole body of the response; null when it has none. */
    protected Object readResult(StreamResponse stream) throws Exception {
        InputStream in = stream.content;
        if (in == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
