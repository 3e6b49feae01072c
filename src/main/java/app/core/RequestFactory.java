/*
 * Picks which task runs an ad request: requests whose extras carry an sdk_less_server_data bundle
 * go to SdkLessRequestTask, all others to zzb. The chosen task is started and returned so the
 * caller can cancel it.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.zzb;

@Keep
public class RequestFactory {

    public CancellableTask createRequestTask(Context context, AdRequestInfoParcel.RequestTaskInfo request, AdSignals signals, RequestCallback callback) {
        // Requests that carry SDK-less server data are handled by a separate task
        CancellableTask task = request.adRequest.extras.getBundle("sdk_less_server_data") != null ?
                new SdkLessRequestTask(context, request, callback) :
                new zzb(context, request, signals, callback);
        // The task is started before it is returned, so the caller always receives one that is
        // already running.
        task.start();
        return task;
    }

    public interface RequestCallback {
        void onResponse(AdResult.Info response);
    }
}
