/*
 * Builds dynamic app collections. loadCollectionList returns the collection records cached in
 * StoreDatabase, and fetches and saves them from the collections endpoint when the cache is empty.
 * loadCollection fills one record with apps, from CategoryFeed for provider "indus" or from the
 * cached packages of type "collections/<id>" for provider "embedded". fetchCollections caches each
 * embedded collection's package keys for a day under that same type, which is what queryApps reads
 * later. loadAllCollections combines both steps and takes the first ten apps of each collection.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.DynamicCollection;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionLoader extends AppFeedLoader
{
	/**
	 * Providers outside this list are dropped during the fetch. This match is case-sensitive,
	 * while loadCollection compares providers ignoring case.
	 */
	private final static List<String> allowedSources = Arrays.asList("indus", "embedded");

	public final ArrayList<DynamicCollection> loadAllCollections(Context context)
	{
		ArrayList<CollectionRecord> collections = loadCollectionList(context);
		ArrayList<DynamicCollection> result = new ArrayList<>();
		for (CollectionRecord collection : collections)
		{
			// Each record is loaded with start 0 and limit 10, one collection per record, so the
			// result is as long as the record list.
			result.add(loadCollection(context, collection, 0, 10));
		}
		return result;
	}

	public static ArrayList<CollectionRecord> loadCollectionList(Context context)
	{
		if (StoreDatabase.instance == null)
		{
			StoreDatabase.instance = new StoreDatabase(context);
		}
		StoreDatabase.instance.context = context;
		ArrayList<CollectionRecord> list = StoreDatabase.instance.getDynamicCollections();
		// An empty cache causes one fetch, and the fetched list is saved even when it is empty.
		if (list.size() == 0)
		{
			list.addAll(fetchCollections(context));
			if (StoreDatabase.instance == null)
			{
				StoreDatabase.instance = new StoreDatabase(context);
			}
			StoreDatabase.instance.context = context;
			StoreDatabase.instance.saveDynamicCollections(list);
		}
		return list;
	}

	public final DynamicCollection loadCollection(Context context, CollectionRecord record, int start, int limit)
	{
		ArrayList<ApplicationDetails> list = new ArrayList<>();
		// A null record gives a placeholder collection with id "-", name "Expired" and no apps.
		if (record == null)
		{
			return new DynamicCollection("-", "Expired", new ArrayList<ApplicationDetails>(0));
		}

		// record.provider is dereferenced here, so a null provider throws NullPointerException.
		// Any provider other than the two below gives a collection with an empty app list.
		if (record.provider.equalsIgnoreCase("indus"))
		{
			list = new CategoryFeed().getCategoryApps(context, record.source, start, limit,
					ConfigManager.getDynamicCollectionsFilterLevel(context));
		}
		else if (record.provider.equalsIgnoreCase("embedded"))
		{
			// The type "collections/" + id matches the key fetchCollections uses when it caches
			// embedded packages. For example, record id 7 reads "collections/7".
			Cursor cur = queryApps(context, null, null, "collections/" + record.id,
					String.valueOf(start), String.valueOf(limit), 
					ConfigManager.getDynamicCollectionsFilterLevel(context));
			if (cur != null)
			{
				while (cur.moveToNext())
				{
					list.add(new ApplicationDetails(cur));
				}
				// Each row has already been copied into an ApplicationDetails, so the cursor can
				// be closed here.
				cur.close();
			}
		}

		return new DynamicCollection(record.id, record.name, list);
	}

	public static ArrayList<CollectionRecord> fetchCollections(Context context)
	{
		ArrayList<CollectionRecord> list = new ArrayList<>();

		try
		{
			ContentValues parameters = new ContentValues();
			// Asks the server for at most 10 collections.
			parameters.put("limit", 10);

			Network.Response response = Network.get(context, "https://api.store.example/" +
					"collections", parameters);

			// A null or non-200 response leaves the list empty.
			if (response != null && response.responseCode == HttpURLConnection.HTTP_OK)
			{
				JSONObject serverResponse = new JSONObject(response.body);
				JSONArray jsonList = serverResponse.getJSONArray("collections");

				for (int index = 0; index < jsonList.length(); ++index)
				{
					JSONObject applicationObject = jsonList.getJSONObject(index);

					CollectionRecord record = new CollectionRecord(applicationObject);
					if (allowedSources.contains(record.provider))
					{
						list.add(record);
						if ("embedded".equals(record.provider))
						{
							ArrayList<AppKey> keys = new ArrayList<>();
							JSONObject subObject = applicationObject.getJSONObject("data");
							JSONArray packageList = subObject.getJSONArray("packages");
							for (int subIndex = 0; subIndex < packageList.length(); ++subIndex)
							{
								// A package entry without "package" or "source" is logged and
								// skipped, and the rest of the collection still loads.
								try
								{
									JSONObject packageObject = packageList.getJSONObject(subIndex);
									AppKey key = new AppKey(packageObject.getString("package"),
											packageObject.getString("source"));
									keys.add(key);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							// Package keys are cached only when at least one is valid. The record
							// itself was already added to the list.
							if (keys.size() > 0)
							{
								if (StoreDatabase.instance == null)
								{
									StoreDatabase.instance = new StoreDatabase(context);
								}
								StoreDatabase.instance.context = context;
								StoreDatabase.instance.cachePackagesForDay("collections/" + record.id, null, null, keys);
							}
						}
					}
				}
			}
		}
		catch (Network.NoInternetException | IOException | JSONException e)
		{
			// Any network or parse failure stops the loop. Records added before the failure are
			// still returned.
			e.printStackTrace();
		}

		return list;
	}

}
