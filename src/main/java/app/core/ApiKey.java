/*
 * Builds a map key from an API and its options. A key from forApi hashes by identity and equals
 * only itself. A key from forApiWithOption takes its hash and equality from the API and options
 * through Hashing. The hash is computed once in the constructor, and hashCode returns it.
 */
package app.core;

/**
 * Identifies an API together with its options. A key created without options is only equal to
 * itself.
 */
public final class ApiKey<O extends GoogleApi.Options> {
    private ApiKey(GoogleApi<O> api) {
        isNullKey = true;
        this.api = api;
        option = null;
        hash = System.identityHashCode(this);
    }

    private ApiKey(GoogleApi<O> api, O options) {
        isNullKey = false;
        this.api = api;
        this.option = options;
        hash = Hashing.hash(new Object[]{this.api, this.option});
    }

    public static <O extends GoogleApi.Options> ApiKey<O> forApi(GoogleApi<O> api) {
        return new ApiKey<>(api);
    }

    public static <O extends GoogleApi.Options> ApiKey<O> forApiWithOption(GoogleApi<O> api, O option) {
        return new ApiKey<>(api, option);
    }

    private final boolean isNullKey;
    private final GoogleApi<O> api;
    private final O option;
    private final int hash;

    @Override
    public final boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof ApiKey)) return false;
        final ApiKey<?> o = (ApiKey<?>) other;
        // A key made by forApi fails this test against any other object, so two such keys for the
        // same API still differ.
        return !isNullKey && !o.isNullKey &&
                Hashing.equal(api, o.api) &&
                Hashing.equal(option, o.option);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    public final String getApiName() {
        return api.getName();
    }
}
