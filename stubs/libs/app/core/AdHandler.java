// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Handler;
import android.os.Looper;

/** The SDK's main-thread handler. */
public final class AdHandler {
    public static final Handler handler = new SafeHandler(Looper.getMainLooper());

    private AdHandler() {
    }
}
