// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes a text into bytes with an MD5 digest. */
public abstract class Hasher {
    protected final Object lock = new Object();

    public abstract byte[] hash(String text);

    /** A new digest, or null when the platform has none. */
    protected MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
