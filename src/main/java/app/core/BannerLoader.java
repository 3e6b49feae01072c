package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class BannerLoader extends AppFeedLoader
{
	/**
	 * The feed type is fixed to "apps/banner"; all other arguments pass through unchanged.
	 */
	public final Cursor queryBanners(Context context, String uid, String limit,
									 String ip, String offset, int version)
	{
		return queryApps(context, uid, limit, "apps/banner", ip, offset, version);
	}

	@Override
	protected final ArrayList<AppKey> loadApps(Context context, String uid, String limit,
											   String type, String ip, String offset, int version)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;
		ArrayList<AppKey> appKeys = db.
				queryInstalledPackagesByMode(type, uid, limit, ip, offset, "1=1", version);

		// An empty local result triggers one fetch and one re-query. If it is still empty, the
		// empty list is returned.
		if (appKeys.size() == 0)
		{
			fetchApps(context, uid, limit, type);
			appKeys = db.
					queryInstalledPackagesByMode(type, uid, limit, ip, offset, "1=1", version);
		}

		return appKeys;
	}

	@Override
	protected final Cursor queryApps(Context context, String uid, String limit,
									 String type, String ip, String offset, int version)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;

		ArrayList<AppKey> appKeys = loadApps(context, uid, limit, type, ip, offset, version);
		Cursor cursor = db.queryOrderedItemsByPackages(appKeys, null);

		// A count mismatch means some packages lack stored details. Those are fetched and saved,
		// and the query is rebuilt once.
		if (cursor.getCount() != appKeys.size())
		{
			db.saveAllApplicationDetails(fetchDetails(context, appKeys));
			cursor.close();
			cursor = db.queryOrderedItemsByPackages(appKeys, null);
		}
		// The cursor is rewound so callers can iterate with moveToNext from the first row.
		cursor.moveToPosition(-1);

		return cursor;
	}
}
