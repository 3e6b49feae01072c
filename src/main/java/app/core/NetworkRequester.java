/*
 * Contract for sending a request and returning its Response; failure is signalled by throwing zzr.
 */
package app.core;

import com.google.android.gms.internal.zzk;
import com.google.android.gms.internal.zzr;

public interface NetworkRequester {
  Response sendRequest(zzk<?> request) throws zzr;
}
