/*
 * hash matches Arrays.hashCode, which gives 0 for a null array. equal is true for two nulls and
 * otherwise defers to a's equals.
 */
package app.core;

import java.util.Arrays;

/** Null-safe equality and combined hashes of several values. */
public final class Hashing {
    private Hashing() {
    }

    public static int hash(Object[] values) {
        return Arrays.hashCode(values);
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
