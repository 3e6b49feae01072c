/*
 * Provides ListenerKey, a map key that pairs a listener with a tag.
 */
package app.core;

/** Keys of the listeners registered with an API. */
public final class ApiRegistry {
    private ApiRegistry() {
    }

    /** A listener and the tag it was registered under; equal when both are. */
    public static final class ListenerKey<L> {
        private final L listener;
        private final String tag;

        public ListenerKey(L listener, String tag) {
            this.listener = listener;
            this.tag = tag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ListenerKey)) return false;
            ListenerKey<?> k = (ListenerKey<?>) o;
            // The listener is compared by identity, not equals, so two equal but distinct listener
            // objects give different keys; the tag is compared by value through Hashing.equal.
            return listener == k.listener && Hashing.equal(tag, k.tag);
        }

        @Override
        public int hashCode() {
            // Uses the identity hash to match the identity comparison in equals; a null tag adds
            // 0.
            return System.identityHashCode(listener) * 31 + (tag == null ? 0 : tag.hashCode());
        }
    }
}
