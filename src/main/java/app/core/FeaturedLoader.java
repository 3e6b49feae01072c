/*
 * Serves featured apps. queryFeatured fixes the type to "apps/featured" and passes through the
 * inherited queryApps, which calls the loadApps override here for package keys. loadApps reads
 * keys from the shared StoreDatabase and calls fetchApps once when the count differs from limit.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class FeaturedLoader extends AppFeedLoader
{
	public final Cursor queryFeatured(Context context, String category, String paid, String start,
								String limit, int filterLevel)
	{
		return queryApps(context, category, paid, "apps/featured", start, limit, filterLevel);
	}

	@Override
	protected final ArrayList<AppKey> loadApps(Context context, String category, String paid, String type,
											   String start, String limit, int filterLevel)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;

		// The last three arguments are fixed, whatever the caller's type, start and limit are.
		ArrayList<AppKey> appKeys = db.queryUncachedPackages(type, category, paid,
				start, limit, "apps/featured", "0", "15");
		// limit must be a numeric string. A result size that differs from it triggers one fetch
		// and one re-query.
		if (appKeys.size() != Integer.valueOf(limit))
		{
			fetchApps(context, category, paid, type);
			appKeys = db.queryUncachedPackages(type, category, paid,
					start, limit, "apps/featured", "0", "15");
		}
		// After the single retry the list is returned as it is, even if its size still differs
		// from limit.
		return appKeys;
	}

}
