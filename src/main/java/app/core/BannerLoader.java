/*
 * Serves banner apps as a database Cursor. queryBanners fixes the feed type to "apps/banner" and
 * passes through queryApps, which takes package keys from loadApps and then reads their detail
 * rows. Each step first reads the shared StoreDatabase singleton and calls the network (fetchApps,
 * fetchDetails) only to fill what the cache lacks. The context is written onto the singleton
 * before every use.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class BannerLoader extends AppFeedLoader
{
	public final Cursor queryBanners(Context context, String category, String paid,
									 String start, String limit, int filterLevel)
	{
		return queryApps(context, category, paid, "apps/banner", start, limit, filterLevel);
	}

	@Override
	protected final ArrayList<AppKey> loadApps(Context context, String category, String paid,
											   String type, String start, String limit, int filterLevel)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;
		ArrayList<AppKey> appKeys = db.
				queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);

		// An empty cache result triggers one fetchApps call for the whole category/paid/type and
		// one re-query. If the fetch adds nothing, the empty list is returned.
		if (appKeys.size() == 0)
		{
			fetchApps(context, category, paid, type);
			appKeys = db.
					queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
		}

		return appKeys;
	}

	@Override
	protected final Cursor queryApps(Context context, String category, String paid,
									 String type, String start, String limit, int filterLevel)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;

		ArrayList<AppKey> appKeys = loadApps(context, category, paid, type, start, limit, filterLevel);
		Cursor cursor = db.queryOrderedItemsByPackages(appKeys, null);

		// A count mismatch means some keys have no stored details, so details for all keys are
		// fetched, saved and queried again, once only. The old cursor is closed before it is
		// replaced.
		if (cursor.getCount() != appKeys.size())
		{
			db.saveAllApplicationDetails(fetchDetails(context, appKeys));
			cursor.close();
			cursor = db.queryOrderedItemsByPackages(appKeys, null);
		}
		// Rewinds to before the first row so callers can iterate with moveToNext.
		cursor.moveToPosition(-1);

		return cursor;
	}
}
