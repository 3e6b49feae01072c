/*
 * Runs one search. It asks the store server for a page of results, appends the Aptoide catalogue's
 * matches on the first page, saves every result through the shared StoreDatabase and returns the
 * list. Server results always come before catalogue results.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;

import cm.aptoide.pt.aptoidesdk.entities.App;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search: one page of the store server's results (saved like any details), and on the first
 * page the Aptoide catalogue's results while the server configuration enables its search.
 */
public final class SearchFeed extends AppFeedLoader {
    public final ArrayList<ApplicationDetails> searchApps(Context context, String query, String start, String limit) {
        ArrayList<ApplicationDetails> applications = new ArrayList<>();
        ContentValues parameters = new ContentValues();
        parameters.put(CacheDirectories.queryKey, query);
        parameters.put("start", start);
        parameters.put("limit", limit);
        try {
            // start and limit go to the server exactly as given. A response that carries a "code"
            // key is treated as an error and adds nothing to the list.
            JSONObject response = new JSONObject(Network.get(context, "https://api.store.example/apps/search", parameters).toString());
            if (!response.has("code")) {
                parseDetails(applications, response);
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
        }
        // Only the exact text "0" counts as the first page, so "00" or a null start adds no
        // catalogue results.
        if ("0".equals(start)) {
            for (App app : ServiceStarter.searchApps(context, query)) {
                applications.add(new ApplicationDetails(app));
            }
        }
        if (StoreDatabase.instance == null) {
            StoreDatabase.instance = new StoreDatabase(context);
        }
        // The shared database is created on first use and given this caller's context before the
        // save, as in ScreenshotLoader.
        StoreDatabase.instance.context = context;
        // The save runs even when the list is empty.
        StoreDatabase.instance.saveAllApplicationDetails(applications);
        return applications;
    }
}
