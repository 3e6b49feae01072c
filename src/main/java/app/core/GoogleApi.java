/*
 * Pairs an API's name with the ClientKey of the client type its calls run on. O only types the
 * options and has no field.
 */
package app.core;

/**
 * An API of the services: its name and the key of the client type that runs its calls.
 */
public final class GoogleApi<O extends GoogleApi.ApiOptions> {
    /** Options an API is created with. */
    public interface ApiOptions {
    }

    /** Options that take part in an API key. */
    public interface Options extends ApiOptions {
    }

    /** A connected client an API's calls run on. */
    public interface Client {
    }

    /** Identifies a client type; compared by identity. */
    public static final class ClientKey<C extends Client> {
    }

    private final String name;
    /**
     * ClientKey does not override equals, so two keys match only when they are the same object.
     */
    private final ClientKey<?> clientKey;

    public GoogleApi(String name, ClientKey<?> clientKey) {
        this.name = name;
        this.clientKey = clientKey;
    }

    public String getName() {
        return name;
    }

    public ClientKey<?> getClientKey() {
        return clientKey;
    }
}
