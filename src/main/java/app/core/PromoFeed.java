/*
 * Calls queryApps with the text "null" for category and paid, not Java null, plus a fixed start,
 * limit and the default filter level.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

/** The promoted apps ("apps/promo"): the whole list, no parameters. */
public final class PromoFeed extends AppFeedLoader {
    public final Cursor getPromoApps(Context context) {
        return queryApps(context, "null", "null", "apps/promo", "0", "-1", FilterLevels.DEFAULT_LEVEL);
    }
}
