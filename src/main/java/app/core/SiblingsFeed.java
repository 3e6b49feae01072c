/*
 * Builds the sibling-apps path for an item, so item "42" gives "apps/siblings/42", and returns the
 * cursor from the shared queryApps with the same paging and filter arguments.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** The other apps of one app's developer ("apps/siblings/ID"). */
public final class SiblingsFeed extends AppFeedLoader {
    public final Cursor getSiblingApps(Context context, String itemId, String category, String paid, String start, String limit, int filterLevel) {
        return queryApps(context, category, paid, "apps/siblings/" + itemId, start, limit, filterLevel);
    }
}
