// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

/**
 * Makes the SDK's client objects. The settings manager comes from Play services' ads module when
 * the device has one; this app carries none, so it is the local one that ignores every setting.
 */
public class ClientFactory {
    private static final ClientFactory instance = new ClientFactory();

    public static ClientFactory getInstance() {
        return instance;
    }

    public MobileAdsSettingManager createSettingManager(Context context) {
        return new NoOpSettingManager();
    }
}
