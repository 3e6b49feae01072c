// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.reward.client;

import com.google.android.gms.ads.internal.client.AdRequestParcel;

/** A rewarded-video request for one ad unit. */
public class RewardedVideoAdRequestParcel {
    public final AdRequestParcel request;
    public final String adUnitId;

    public RewardedVideoAdRequestParcel(AdRequestParcel request, String adUnitId) {
        this.request = request;
        this.adUnitId = adUnitId;
    }
}
