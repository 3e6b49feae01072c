/*
 * Builds the similar-apps path for an item, for example "apps/similar/42", and returns the cursor
 * from the shared queryApps.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** Apps like one app ("apps/similar/ID"). */
public final class SimilarFeed extends AppFeedLoader {
    public final Cursor getSimilarApps(Context context, String itemId, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/similar/" + itemId, start, limit, filterLevel);
    }
}
