/*
 * Static checks that throw unchecked exceptions. The message goes through String.valueOf, so a
 * null message becomes the text "null".
 */
package app.core;

/** Argument checks that throw with the given message. */
public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Returns the value, so a check can wrap an assignment.
     */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }

    public static void checkArgument(boolean condition, Object message) {
        if (!condition) throw new IllegalArgumentException(String.valueOf(message));
    }
}
