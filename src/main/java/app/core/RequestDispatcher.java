/*
 * Declares how a request's outcome is delivered: as an error, as a wrapped response, or as a
 * response posted together with a Runnable.
 */
package app.core;

import com.google.android.gms.internal.zzk;
import com.google.android.gms.internal.zzr;

public interface RequestDispatcher {
    void deliverError(zzk<?> request, zzr error);

    void deliverResponse(zzk<?> request, ResponseWrapper<?> responseWrapper);

    void postResponse(zzk<?> request, ResponseWrapper<?> responseWrapper, Runnable runnable);
}
