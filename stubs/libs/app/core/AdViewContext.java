// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.view.View;

/** The web view an ad is shown in. */
public interface AdViewContext {
    View getView();
}
