// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

/** Renders an ad the standard way: the server's answer becomes the result the listener gets. */
public class StandardRenderer extends CancellableTask {
    private final AdRenderResult.LoadInfo request;
    private final AdLoadListener listener;

    public StandardRenderer(Context context, AdRenderResult.LoadInfo request, AdLoadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void execute() {
        final AdRenderResult result = new AdRenderResult(request.requestInfo.adRequest, null, null, request.response.errorCode, null, null,
                request.response.orientation, request.response.refreshIntervalMs, request.requestInfo.adUnitId, false, null, null, null, null, null,
                request.response.interstitialTimeoutMs, request.adSize, request.response.responseTimeMs, request.loadTimeMs, request.response.fetchTimeMs,
                request.response.activeViewData, request.responseMetadata, null, null, null, null, request.response.customRenderingAllowed,
                request.response.adUnitId, null, null, request.response.adJson);
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(result);
            }
        });
    }

    @Override
    public void onCancel() {
    }
}
