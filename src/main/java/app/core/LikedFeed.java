/*
 * Builds a per-app list type and leaves caching and loading to AppFeedLoader.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** Apps liked by the users who liked one app ("apps/liked/ID"). */
public final class LikedFeed extends AppFeedLoader {
    public final Cursor getLikedApps(Context context, String itemId, String category, String paid, String start, String limit, int filterLevel) {
        // An itemId of 42 gives the type "apps/liked/42", so each app's list is cached and queried
        // on its own.
        return queryApps(context, category, paid, "apps/liked/" + itemId, start, limit, filterLevel);
    }
}
