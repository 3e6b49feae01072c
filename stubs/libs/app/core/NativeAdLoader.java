// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Loads a native ad's content from the ad server for the request's ad unit. */
public class NativeAdLoader implements Callable<AdRenderResult> {
    private final AdRenderResult.LoadInfo request;
    private final TimingLog timingLog;

    public NativeAdLoader(Context context, AdSettings settings, AdContext adContext, AdSignals signals, AdRenderResult.LoadInfo request, TimingLog timingLog) {
        this.request = request;
        this.timingLog = timingLog;
    }

    @Override
    public AdRenderResult call() throws Exception {
        TimingEntry start = timingLog == null ? null : timingLog.newEntryNow();
        JSONObject ad = AdServerClient.fetch(request.requestInfo.adUnitId, "native");
        if (timingLog != null) {
            timingLog.recordEntries(start, "native_load");
        }
        return new AdRenderResult(request.requestInfo.adRequest, null, null, ad == null ? AdServerClient.ERROR_NO_FILL : -2, null, null,
                request.response.orientation, request.response.refreshIntervalMs, request.requestInfo.adUnitId, false, null, null, null, null, null,
                request.response.interstitialTimeoutMs, request.adSize, request.response.responseTimeMs, request.loadTimeMs, request.response.fetchTimeMs,
                request.response.activeViewData, request.responseMetadata, ad, null, null, null, request.response.customRenderingAllowed,
                request.response.adUnitId, null, null, ad == null ? null : ad.toString());
    }
}
