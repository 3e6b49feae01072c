/*
 * Exposes retry count and timeout; retry may rethrow the given error.
 */
package app.core;

import com.google.android.gms.internal.zzr;

public interface RetryPolicy {
    int getCurrentRetryCount();

    int getCurrentTimeout();

    void retry(zzr error) throws zzr;
}
