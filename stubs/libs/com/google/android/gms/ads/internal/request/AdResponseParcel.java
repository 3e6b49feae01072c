// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.request;

/**
 * An ad server's answer: its error code (-2 when an ad came), base URL, HTML body, passback URL,
 * the renderer flags (mediation, native, measured), and the values a result copies.
 */
public class AdResponseParcel {
    public int errorCode;
    public String baseUrl;
    public String body;
    public String passbackUrl;
    public boolean isMediation;
    public boolean isNative;
    public boolean isMeasured;
    /** Orientation. */
    public int orientation = -1;
    /** Refresh interval, ms. */
    public long refreshIntervalMs = -1;
    /** Interstitial timeout, ms. */
    public long interstitialTimeoutMs = -1;
    /** Time the response was made, ms. */
    public long responseTimeMs;
    /** Time the ad was fetched, ms. */
    public long fetchTimeMs;
    /** Active-view data. */
    public String activeViewData;
    /** Custom rendering allowed. */
    public boolean customRenderingAllowed;
    /** Ad unit the response is for. */
    public String adUnitId;
    /** The ad's JSON. */
    public String adJson;

    public AdResponseParcel(int errorCode) {
        this.errorCode = errorCode;
    }
}
