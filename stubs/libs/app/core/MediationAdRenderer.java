// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

/** Renders a mediated ad through the adapter: filled when the adapter loads it, else no fill. */
public class MediationAdRenderer extends CancellableTask {
    private final AdRenderResult.LoadInfo request;
    private final MediationAdapter adapter;
    private final AdRendererSelector.RendererListener listener;

    public MediationAdRenderer(Context context, AdRenderResult.LoadInfo request, MediationAdapter adapter, AdRendererSelector.RendererListener listener, TimingLog timingLog, AdViewContext adView) {
        this.request = request;
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void execute() {
        int error = adapter != null && adapter.loadAd(request.response.adJson) ? -2 : AdServerClient.ERROR_NO_FILL;
        final AdRenderResult result = new AdRenderResult(request.requestInfo.adRequest, null, null, error, null, null,
                request.response.orientation, request.response.refreshIntervalMs, request.requestInfo.adUnitId, true, null, null, null, null, null,
                request.response.interstitialTimeoutMs, request.adSize, request.response.responseTimeMs, request.loadTimeMs, request.response.fetchTimeMs,
                request.response.activeViewData, request.responseMetadata, null, null, null, null, request.response.customRenderingAllowed,
                request.response.adUnitId, null, null, request.response.adJson);
        AdHandler.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRendererReady(result);
            }
        });
    }

    @Override
    public void onCancel() {
    }
}
