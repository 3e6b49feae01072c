/*
 * Not instantiable; it only nests ClientConnection, which pairs one client with a map of listener
 * registrations keyed by ListenerKey.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/** Runs API work against connected clients; holds one connection per client. */
public final class GoogleApiManager {
    private GoogleApiManager() {
    }

    /** A connected client and the listener registrations made on it. */
    public static final class ClientConnection<C extends GoogleApi.Client> {
        private final C client;
        private final Map<ApiRegistry.ListenerKey<?>, ListenerRegistration> registrations = new HashMap<>();

        public ClientConnection(C client) {
            this.client = client;
        }

        public C getClient() {
            return client;
        }

        /**
         * Returns the live HashMap, not a copy, so callers change registrations on it directly.
         * Nothing here synchronises it.
         */
        public Map<ApiRegistry.ListenerKey<?>, ListenerRegistration> registrations() {
            return registrations;
        }
    }
}
