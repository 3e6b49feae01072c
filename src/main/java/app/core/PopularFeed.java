/*
 * Passes its arguments straight to queryApps with the "apps/popular" path; category, paid, paging
 * and filter level go through unchanged.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** Top apps by downloads ("apps/popular"), of a category and paid or free where given. */
public final class PopularFeed extends AppFeedLoader {
    public final Cursor getPopularApps(Context context, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/popular", start, limit, filterLevel);
    }
}
