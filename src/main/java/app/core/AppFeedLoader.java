/*
 * Implements a two-level cache read. loadApps returns a page of package keys from the database,
 * fetching and caching the feed's full list once when the page is empty. queryApps then reads
 * those packages' stored details in key order, and when any are missing it posts the keys to the
 * details service and saves the answer. Each retry happens once, so a failed fetch gives an empty
 * or short result rather than a loop. All database access goes through one shared StoreDatabase
 * whose context is replaced on every call.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the provider's catalogue feeds. A feed is a list of package keys the server gives for a
 * type (its path on the store server) and two parameters; the keys are cached in StoreDatabase's
 * cached_packages for a day, the details of each package in its items table. A query reads the
 * cached keys (fetching the list on a miss), then the stored details in the keys' order (fetching
 * the missing details).
 */
public abstract class AppFeedLoader {

    /**
     * Lazily creates the shared StoreDatabase and its writable handle; each call rebinds the
     * instance's context to the caller's, so the last caller's context is the one kept.
     */
    private static StoreDatabase database(Context context) {
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        StoreDatabase.instance.context = context;
        if (StoreDatabase.instance.database == null) {
            StoreDatabase.instance.database = StoreDatabase.instance.getWritableDatabase();
        }
        return StoreDatabase.instance;
    }

    /**
     * The cached keys of a feed: type, the two parameters, the offset and limit of the page, and
     * the filter level (which installed packages are left out). An empty page fetches the list once.
     */
    protected ArrayList<AppKey> loadApps(Context context, String category, String paid,
                                         String type, String start, String limit, int filterLevel) {
        StoreDatabase db = database(context);
        ArrayList<AppKey> appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        // An empty page also triggers a fetch when the cached list is merely shorter than the
        // offset, for example start 40 on a 30-key list; fetchApps' result is ignored and the page
        // is simply read again.
        if (appKeys.size() == 0) {
            fetchApps(context, category, paid, type);
            appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        }
        return appKeys;
    }

    /** The stored details of a feed page in the feed's order; missing details are fetched once. */
    protected Cursor queryApps(Context context, String category, String paid,
                               String type, String start, String limit, int filterLevel) {
        StoreDatabase db = database(context);
        ArrayList<AppKey> appKeys = loadApps(context, category, paid, type, start, limit, filterLevel);
        Cursor cursor = db.queryOrderedItemsByPackages(appKeys, null);
        // A count mismatch, say 20 keys but 17 stored rows, fetches details for all 20 keys rather
        // than only the 3 missing and then re-queries; if the service still lacks some, the
        // shorter cursor is returned as it is.
        if (cursor.getCount() != appKeys.size()) {
            db.saveAllApplicationDetails(fetchDetails(context, appKeys));
            cursor.close();
            cursor = db.queryOrderedItemsByPackages(appKeys, null);
        }
        // Rewinds to before the first row so that callers can iterate from the start with
        // moveToNext.
        cursor.moveToPosition(-1);
        return cursor;
    }

    /**
     * GETs the package list of a feed (parameters "category" and "paid" where given) and caches it
     * for a day under the type and the two parameters; false when nothing was cached.
     */
    protected static boolean fetchApps(Context context, String category, String paid, String type) {
        ContentValues parameters = new ContentValues();
        parameters.put("packages", true);
        // The literal string "null" counts as absent, so a value that was stringified from null is
        // not sent.
        if (category != null && !category.equals("null")) {
            parameters.put("category", category);
        }
        if (paid != null && !paid.equals("null")) {
            parameters.put("paid", paid);
        }
        try {
            // type is appended to the base path as it is, unencoded, so it has to be a usable path
            // already.
            Network.Response response = Network.get(context, "https://api.store.example/" + type, parameters);
            if (response.responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            ArrayList<AppKey> packages = parsePackages(new JSONObject(response.body).getJSONArray("list"));
            // The list is handed to the cache even when it is empty; the return value only tells
            // whether it held any keys.
            database(context).cachePackagesForDay(type, category, paid, packages);
            return packages.size() > 0;
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** POSTs the packages to the details service and returns the details it sends back. */
    protected static List<ApplicationDetails> fetchDetails(Context context, List<AppKey> appKeys) {
        ArrayList<ApplicationDetails> details = new ArrayList<>();
        if (appKeys.size() == 0) {
            return details;
        }
        try {
            JSONArray packages = new JSONArray();
            for (AppKey key : appKeys) {
                packages.put(new JSONObject().put("package", key.packageName).put("source", key.source));
            }
            JSONObject response = new JSONObject(Network.postJson(context, "https://api.market.example/apps/details",
                    new JSONObject().put("packages", packages)).toString());
            // An answer with a "code" key is taken as an error and yields an empty list, as do
            // network and JSON failures.
            if (!response.has("code")) {
                parseDetails(details, response);
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    /** Package keys of a list: {"package", "source"} objects. */
    protected static ArrayList<AppKey> parsePackages(JSONArray list) throws JSONException {
        ArrayList<AppKey> keys = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // An entry without "source" gets "indus"; one without "package" throws and aborts the
            // whole list.
            keys.add(new AppKey(item.getString("package"), item.optString("source", "indus")));
        }
        return keys;
    }

    /**
     * Adds the apps of a server answer, {"list": [...], "metadata": {"image_cdn": base}}, to the
     * list; an entry that can't be read is skipped.
     */
    protected static void parseDetails(ArrayList<ApplicationDetails> list, JSONObject response) throws JSONException {
        JSONArray items = response.getJSONArray("list");
        // Empty when "metadata" or its "image_cdn" is absent; the same base is passed to every
        // item of this answer.
        String imageBase = response.has("metadata") ? response.getJSONObject("metadata").optString("image_cdn", "") : "";
        for (int i = 0; i < items.length(); i++) {
            try {
                list.add(new ApplicationDetails(items.getJSONObject(i), imageBase));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The rows of a cursor as details, closing it. */
    protected static ArrayList<ApplicationDetails> toList(Cursor cursor) {
        // A null cursor gives an empty list. Reading starts at the cursor's current position, so
        // rows it has already moved past are not included.
        ArrayList<ApplicationDetails> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new ApplicationDetails(cursor));
            }
            cursor.close();
        }
        return list;
    }
}
