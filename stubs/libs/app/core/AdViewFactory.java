// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/** Makes ad web views. */
public class AdViewFactory {
    public AdViewContext createAdViewContext(Context context, AdSizeParcel adSize, boolean fullScreen, boolean debug, AdSignals signals, VersionInfoParcel versionInfo, Object parent, Object listener, AdDependencies dependencies) {
        return new AdViewContextImpl(context, adSize);
    }
}
