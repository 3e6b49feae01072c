package app.core;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class FeaturedLoader extends AppFeedLoader
{
	public final Cursor queryFeatured(Context context, String uid, String limit, String type,
								String ip, int offset)
	{
		return queryApps(context, uid, limit, "apps/featured", type, ip, offset);
	}

	@Override
	protected final ArrayList<AppKey> loadApps(Context context, String uid, String limit, String type,
											   String ip, String offset, int version)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;

		ArrayList<AppKey> appKeys = db.queryUncachedPackages(type, uid, limit,
				ip, offset, "apps/featured", "0", "15");
		// offset must be a numeric string. A result size that differs from it triggers one fetch
		// and one re-query.
		if (appKeys.size() != Integer.valueOf(offset))
		{
			fetchApps(context, uid, limit, type);
			appKeys = db.queryUncachedPackages(type, uid, limit,
					ip, offset, "apps/featured", "0", "15");
		}
		return appKeys;
	}

}
