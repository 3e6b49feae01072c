// Stand-in for a class of the HTTP library embedded in Play services (no registry serves it under
// these names). Members the code calls only.
package com.google.android.gms.internal;

/** A network request for a result of type T: its URL and the retry policy it is sent with. */
public abstract class zzk<T> {
    private final String url;
    private app.core.RetryPolicy retryPolicy = new app.core.BackoffRetryPolicy();

    protected zzk(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public app.core.RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public zzk<T> setRetryPolicy(app.core.RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }
}
