// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

/** Opens the actions an ad asks for (its click-through pages) from one context. */
public class ActionWrapper {
    private final Context context;
    private final boolean inApp;

    public ActionWrapper(Context context, boolean inApp) {
        this.context = context;
        this.inApp = inApp;
    }
}
