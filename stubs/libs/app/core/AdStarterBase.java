// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/** Starts an SDK module with its configuration. */
public abstract class AdStarterBase {
    private AdRequestConfig configuration;

    public abstract void initialize(Context context, AdRequestConfig configuration, VersionInfoParcel version);

    protected void start(AdRequestConfig configuration) {
        this.configuration = configuration;
    }
}
