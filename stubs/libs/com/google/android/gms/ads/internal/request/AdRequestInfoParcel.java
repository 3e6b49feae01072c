// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.request;

import com.google.android.gms.ads.internal.client.AdRequestParcel;

/** A request on its way to the ad server: the request ॱ and its ad unit ʻ. */
public class AdRequestInfoParcel {
    public final AdRequestParcel ॱ;
    public final String ʻ;

    public AdRequestInfoParcel(AdRequestParcel request, String adUnitId) {
        this.ॱ = request;
        this.ʻ = adUnitId;
    }

    /** What a request task is given: the request ˎ and its ad unit ʻ. */
    public static class u2ca {
        public final AdRequestParcel ˎ;
        public final String ʻ;

        public u2ca(AdRequestParcel request, String adUnitId) {
            this.ˎ = request;
            this.ʻ = adUnitId;
        }
    }
}
