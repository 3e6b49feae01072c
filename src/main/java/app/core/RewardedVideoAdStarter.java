/*
 * Setup entry point whose `initialize` ignores the context and version and passes only the
 * configuration to the base class's `start`.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

@Keep
public class RewardedVideoAdStarter extends AdStarterBase {

    @Override
    public void initialize(Context context, AdRequestConfig configuration, VersionInfoParcel version) {
        this.start(configuration);
    }
}
