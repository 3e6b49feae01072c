/*
 * Digest.hash holds no state and gets a new MessageDigest on each call, so concurrent calls share
 * nothing.
 */
package app.core;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests of text. */
public final class HashUtils {

    private HashUtils() {
    }

    public static final class Digest {

        private Digest() {
        }

        /** The SHA-256 digest of the text's UTF-8 bytes, in Base64 (44 characters). */
        public static String hash(String text) {
            try {
                // A null text throws NullPointerException from getBytes.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                // NO_WRAP leaves out line breaks, so the 32 digest bytes give exactly 44
                // characters, ending in one '='.
                return Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must provide SHA-256, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }
    }
}
