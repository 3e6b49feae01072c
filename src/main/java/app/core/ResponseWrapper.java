/*
 * Built only through success or error, and each of these leaves the other field null.
 */
package app.core;

import com.google.android.gms.internal.zzr;

/** A parsed response, or the error that took its place. */
public final class ResponseWrapper<T> {
    public final T result;
    public final zzr error;

    private ResponseWrapper(T result, zzr error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ResponseWrapper<T> success(T result) {
        return new ResponseWrapper<>(result, null);
    }

    public static <T> ResponseWrapper<T> error(zzr error) {
        return new ResponseWrapper<>(null, error);
    }

    public boolean isSuccess() {
        // Decided by the error alone, so success(null) still counts as a success.
        return error == null;
    }
}
