// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Context;

public class AdContext {
    private final Context context;

    public AdContext(Context context) {
        this.context = context;
    }
}
