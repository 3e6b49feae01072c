// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.os.Binder;

/** The binder side of a rewarded-video listener. */
public abstract class RewardedAdEventBase extends Binder implements AdListener {
}
