/*
 * Holds the maximum retry count in a package-private final field.
 */
package app.core;

/** How many times a failed send is retried. */
public final class RetryLimit {
    final int maxRetries;

    public RetryLimit(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
