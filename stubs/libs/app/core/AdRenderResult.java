// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.AdResponseParcel;

/** A rendered ad (or the error it ended in), as a renderer hands it to its listener. */
public class AdRenderResult {
    public final AdRequestParcel request;
    public final int errorCode;
    public final String adUnitId;
    public final AdSizeParcel adSize;
    public final long loadTimeMs;
    public final String responseMetadata;
    /** The native ad's content, for a native result. */
    public final Object nativeAd;
    public final String adJson;

    public AdRenderResult(AdRequestParcel request, Object webView, Object clickUrls, int errorCode, Object impressionUrls,
                            Object manualUrls, int orientation, long refreshIntervalMs, String adUnitId, boolean mediation,
                            Object a11, Object a12, Object a13, Object a14, Object a15, long timeoutMs, AdSizeParcel adSize,
                            long responseTime, long loadTimeMs, long fetchTime, String activeView, String responseMetadata,
                            Object nativeAd, Object a24, Object a25, Object a26, boolean customRendering, String responseUnit,
                            Object a29, Object a30, String adJson) {
        this.request = request;
        this.errorCode = errorCode;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.loadTimeMs = loadTimeMs;
        this.responseMetadata = responseMetadata;
        this.nativeAd = nativeAd;
        this.adJson = adJson;
    }

    /** What a renderer is given: the request, the ad size, the load time and the server's answer. */
    public static class LoadInfo {
        public final AdRequestInfoParcel requestInfo;
        public final AdSizeParcel adSize;
        public final long loadTimeMs;
        public final String responseMetadata;
        public final AdResponseParcel response;

        public LoadInfo(AdRequestInfoParcel requestInfo, AdSizeParcel adSize, long loadTimeMs, String responseMetadata, AdResponseParcel response) {
            this.requestInfo = requestInfo;
            this.adSize = adSize;
            this.loadTimeMs = loadTimeMs;
            this.responseMetadata = responseMetadata;
            this.response = response;
        }
    }
}
