/*
 * Forwards every argument to queryApps unchanged and adds only the "apps/recent" path between paid
 * and start.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** The newest apps ("apps/recent"), of a category and paid or free where given. */
public final class RecentFeed extends AppFeedLoader {
    public final Cursor getRecentApps(Context context, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/recent", start, limit, filterLevel);
    }
}
