/*
 * Fetches one page of a category's popular apps through the shared feed loader. The paging numbers
 * become strings for the query, e.g. start 20 and limit 10 become "20" and "10".
 */
package app.core;

import android.content.Context;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;

/** The apps of one category, most downloaded first (the "apps/popular" feed of that category). */
public final class CategoryFeed extends AppFeedLoader {
    public final ArrayList<ApplicationDetails> getCategoryApps(Context context, String category, int start, int limit, int filterLevel) {
        return toList(queryApps(context, category, "null", "apps/popular", String.valueOf(start), String.valueOf(limit), filterLevel));
    }
}
