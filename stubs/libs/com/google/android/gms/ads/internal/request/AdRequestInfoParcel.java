// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.request;

import com.google.android.gms.ads.internal.client.AdRequestParcel;

/** A request on its way to the ad server: the request and its ad unit. */
public class AdRequestInfoParcel {
    public final AdRequestParcel adRequest;
    public final String adUnitId;

    public AdRequestInfoParcel(AdRequestParcel request, String adUnitId) {
        this.adRequest = request;
        this.adUnitId = adUnitId;
    }

    /** What a request task is given: the request and its ad unit. */
    public static class RequestTaskInfo {
        public final AdRequestParcel adRequest;
        public final String adUnitId;

        public RequestTaskInfo(AdRequestParcel request, String adUnitId) {
            this.adRequest = request;
            this.adUnitId = adUnitId;
        }
    }
}
