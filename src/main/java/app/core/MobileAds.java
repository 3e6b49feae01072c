/*
 * Process-wide singleton that sets up one settings manager. getInstance creates the instance
 * lazily. initialize creates the manager through ClientFactory, initializes it and sets the
 * application code when one is given. Both hold the same static lock, so concurrent callers share
 * one instance and one setup.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;
import android.os.RemoteException;

@Keep
public class MobileAds
{
    private static MobileAds instance;
    private static final Object lock;
    private MobileAdsSettingManager settingsManager;
    
    static {
        lock = new Object();
    }
    
    private MobileAds() {
    }
    
    public static MobileAds getInstance() {
        synchronized (MobileAds.lock) {
            if (MobileAds.instance == null) {
                MobileAds.instance = new MobileAds();
            }
            return MobileAds.instance;
        }
    }
    
    public void initialize(final Context context, final String applicationCode, final AdBase adBase) {
        synchronized (MobileAds.lock) {
            // Once a manager is assigned, later calls return at once, even if its setup threw, so
            // a later application code is ignored.
            if (this.settingsManager != null) {
                return;
            }
            // This check runs after the early return, so null is rejected only before the first
            // setup.
            if (context == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
            try {
                this.settingsManager = ClientFactory.getInstance().createSettingManager(context);
                this.settingsManager.initialize();
                if (applicationCode != null) {
                    this.settingsManager.setApplicationCode(applicationCode);
                }
            }
            catch (RemoteException ex) {
                DebugLogger.log("Fail to initialize or set applicationCode on mobile ads setting manager", ex);
            }
        }
    }
}
