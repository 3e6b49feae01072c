// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Looper;

public final class ThreadChecker {
    private static final ThreadChecker instance = new ThreadChecker();

    public static ThreadChecker getInstance() {
        return instance;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
