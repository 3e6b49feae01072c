// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.AdResponseParcel;

/**
 * The request task for a request that already carries the server's data ("sdk_less_server_data":
 * html, base_url): the response is built from it without asking the ad server.
 */
public class SdkLessRequestTask extends CancellableTask {
    private final AdRequestInfoParcel.RequestTaskInfo request;
    private final RequestFactory.RequestCallback callback;
    private volatile boolean cancelled;

    public SdkLessRequestTask(Context context, AdRequestInfoParcel.RequestTaskInfo request, RequestFactory.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        Bundle data = request.adRequest.extras.getBundle("sdk_less_server_data");
        AdResponseParcel response;
        if (data.getString("html") == null) {
            response = new AdResponseParcel(AdServerClient.ERROR_NO_FILL);
        } else {
            response = new AdResponseParcel(-2);
            response.body = data.getString("html");
            response.baseUrl = data.getString("base_url");
            response.adUnitId = request.adUnitId;
        }
        if (!cancelled) {
            callback.onResponse(new AdResult.Info(request, response));
        }
    }

    @Override
    public void onCancel() {
        cancelled = true;
    }
}
