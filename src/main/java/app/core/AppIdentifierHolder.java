/*
 * Keeps the identifier in encoded form behind one lock per Store, so write, read and clear never
 * interleave; writing null clears it just as clear does.
 */
package app.core;

/** Holds the developer-set identifier the next crash report carries, once. */
public final class AppIdentifierHolder {
    public final Store store = new Store();

    public static final class Store {
        private EncodedString value;

        public synchronized void write(String id) {
            value = id != null ? EncodedString.fromString(id) : null;
        }

        public synchronized EncodedString read() {
            return value;
        }

        public synchronized void clear() {
            value = null;
        }
    }
}
