/*
 * Passes the fixed path "apps/welcome" to AppFeedLoader.queryApps, along with the caller's
 * category, price, paging and filter arguments.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** The apps the first-run welcome wizard offers ("apps/welcome"). */
public final class WelcomeFeed extends AppFeedLoader {
    public final Cursor getWelcomeApps(Context context, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/welcome", start, limit, filterLevel);
    }
}
