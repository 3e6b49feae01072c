/*
 * Returns a Cursor of recommended apps for a category. Package keys come from the
 * "apps/recommended" cache in the shared StoreDatabase. If their count differs from limit, one
 * request to the recommended-categories endpoint fetches up to 30 more, starting after those
 * already cached, stores each returned category's packages, and the cache is read again. Details
 * for the keys are then read; if the row count differs from limit, they are fetched, saved once
 * and read again.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedLoader extends AppFeedLoader
{
	/**
	 * limit is parsed as an integer and used as the expected number of results. A non-numeric limit
	 * throws NumberFormatException.
	 */
	public static Cursor loadRecommended(Context context, String category, String start, String limit, int filterLevel)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase db = StoreDatabase.instance;

		// This repeats the block above, so db and queryDb refer to the same singleton instance.
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		StoreDatabase queryDb = StoreDatabase.instance;
		ArrayList<AppKey> appKeys = queryDb.
				queryCachedPackagesByFilterLevel("apps/recommended", category, null, start, limit,"1=1", filterLevel);

		if (appKeys.size() != Integer.valueOf(limit))
		{
			int recommendedLimit = 30;
			ContentValues parameters = new ContentValues();
			parameters.put("packages", true);
			if (StoreDatabase.instance == null)
			{
				StoreDatabase.instance = new StoreDatabase(context);
			}
			StoreDatabase.instance.context = context;
			// The offset is the number of packages already cached for this category, so the server
			// continues after them. For example, 12 cached gives start 12 and limit 30.
			parameters.put("start", StoreDatabase.instance.countCachedPackages("apps/recommended", category, null));
			parameters.put("limit", recommendedLimit);

			try
			{
				String response = Network.get(context, "https://api.store.example/" + "apps/categories/recommended", parameters)
						.toString();
				JSONObject object = new JSONObject(response);
				// A "code" key marks an error reply. Only its message is read, so the re-query
				// below reads the unchanged cache.
				if (!object.has("code"))
				{
					JSONArray jsonList = object.getJSONArray("list");
					int count = jsonList.length();
					for (int index = 0; index < count; ++index)
					{
						JSONObject itemObject = jsonList.getJSONObject(index);
						// Each item is cached under its own category seq_id, which need not equal
						// the requested category.
						String categoryId = itemObject.getJSONObject("category").getString("seq_id");
						JSONArray list = itemObject.getJSONArray("list");

						ArrayList<AppKey> packages = parsePackages(list);
						// "cache": false stores the packages for 5 * 60 * 1000 = 300000 ms. A
						// missing key or true caches them for a day.
						if (itemObject.has("cache") && !itemObject.getBoolean("cache"))
						{
							if (StoreDatabase.instance == null)
							{
								StoreDatabase.instance = new StoreDatabase(context);
							}
							StoreDatabase.instance.context = context;
							StoreDatabase.instance.cachePackages("apps/recommended", categoryId, null,
									packages, 5 * 60 * 1000L);
						}
						else
						{
							if (StoreDatabase.instance == null)
							{
								StoreDatabase.instance = new StoreDatabase(context);
							}
							StoreDatabase.instance.context = context;
							StoreDatabase.instance.cachePackagesForDay("apps/recommended", categoryId, null,
									packages);
						}
					}
				}
				else
				{
					object.getString("message");
				}
			}
			catch (IOException | JSONException | Network.NoInternetException e)
			{
				// Failures are only logged, and the re-query below still runs.
				e.printStackTrace();
			}
			appKeys = queryDb.
					queryCachedPackagesByFilterLevel("apps/recommended", category, null, start, limit,"1=1", filterLevel);
		}

		Cursor cursor = db.queryOrderedItemsByPackages(appKeys, null);

		// The row count is compared with limit, not with the key count. With limit "10" and 6 keys
		// whose details are all stored, 6 ≠ 10 still triggers the fetch and re-query.
		if (cursor.getCount() != Integer.valueOf(limit))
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
