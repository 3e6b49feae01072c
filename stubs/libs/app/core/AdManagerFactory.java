// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/** Makes the interstitial ad managers of one app. */
public class AdManagerFactory {
    private final Context context;
    private final Clock clock;
    private final VersionInfoParcel versionInfo;
    private final AdDependencies dependencies;

    public AdManagerFactory(Context context, Clock clock, VersionInfoParcel versionInfo, AdDependencies dependencies) {
        this.context = context;
        this.clock = clock;
        this.versionInfo = versionInfo;
        this.dependencies = dependencies;
    }

    public AdManagerDelegate createDelegate(String adUnitId) {
        return new AdManagerDelegate(context, adUnitId, clock, versionInfo, dependencies);
    }
}
