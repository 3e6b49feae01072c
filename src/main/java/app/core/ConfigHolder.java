/*
 * Keeps a final reference to the ad view context it is constructed with.
 */
package app.core;

import android.support.annotation.Keep;
import android.annotation.TargetApi;

@Keep
@TargetApi(17)
public class ConfigHolder {
    private final AdViewContext adView;

    public ConfigHolder(AdViewContext adView) {
        this.adView = adView;
    }
}
