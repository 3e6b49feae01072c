/*
 * A pass-through to queryApps that fixes the path to "apps/recommended"; category, paid, paging
 * and filter level go as given.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** The apps the store recommends ("apps/recommended"), of a category and paid or free where given. */
public final class RecommendedFeed extends AppFeedLoader {
    public final Cursor getRecommendedApps(Context context, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/recommended", start, limit, filterLevel);
    }
}
