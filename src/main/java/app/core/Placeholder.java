/*
 * Empty object with a public no-argument constructor and no state.
 */
package app.core;

/** An object CustomIntent creates while reading a push intent; it holds nothing. */
public final class Placeholder {

    public Placeholder() {
    }
}
