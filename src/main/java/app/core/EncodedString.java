/*
 * Wraps a string's UTF-8 bytes and exposes the array as a public field. fromString throws
 * NullPointerException on null.
 */
package app.core;

import java.nio.charset.StandardCharsets;

/** A string as the UTF-8 bytes a crash report carries. */
public final class EncodedString {
    public final byte[] bytes;

    private EncodedString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static EncodedString fromString(String value) {
        return new EncodedString(value.getBytes(StandardCharsets.UTF_8));
    }
}
