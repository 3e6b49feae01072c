/*
 * Background task that queries the content provider's sibling_applications URI for one page of
 * apps related to an identity, attaches each app's screenshots through the AppDataLoader and hands
 * the list to the callback on the main thread together with the page's start. Every parameter,
 * including paging and filter level, travels as a name = 'value' condition inside the selection
 * string rather than as selection arguments.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

/**
 * Loads a page of sibling apps for one identity, with screenshots.
 */
public final class SiblingAppsTask extends AsyncTask {
	private AppListCallback callback;
	private String category;
	private int limit;
	private ApplicationIdentity identity;
	private int start;
	/**
	 * Supplies the context for the content resolver and the screenshot lookups.
	 */
	private AppDataLoader loader;
	
	/**
	 * identity must not be null, since its id and source are read in doInBackground.
	 */
	public SiblingAppsTask(AppDataLoader appDataLoader, int start, int limit, ApplicationIdentity identity, AppListCallback appListCallback) {
        this.loader = appDataLoader;
        this.start = start;
        this.limit = limit;
        this.identity = identity;
        // category is always null here, so its clause reads category = 'null'.
        this.category = null;
        this.callback = appListCallback;
    }
	
	@Override
    protected final Object doInBackground(Object[] params) {
		// Returned even when the cursor is null, so the callback always gets a list, and an empty
		// one when nothing came back.
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		
		// Starts empty. Each joinConditions call takes the text so far plus one condition, so the
		// clauses reach the provider in the order written below.
		String itemsWhere = "";
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("item_id = '").
				append(identity.getItemId()).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("source = '").
				append(identity.getSource()).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(category).
				append("'").toString());
		
		// paid has no value and is sent as the text null.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());
		
		// The ints are written as text: start 20 and limit 10 become start = '20' and limit =
		// '10'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(start).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(limit).
				append("'").toString());
		
		// The level is read from StoreSettings when the task runs, not from the provider.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(StoreSettings.filterLevel).
				append("'").toString());
		
		// Paging and the filter level reach the provider only through this selection text. No
		// arguments or sort order are passed.
		Cursor cursor = loader.context.getContentResolver().
                query(ProviderUris.siblingApplicationsUri,
                null,
                itemsWhere,
                null,
                null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				// One screenshot query per row.
				appDetails.setScreenshots(loader.loadScreenshots(new ApplicationIdentity(appDetails)));
				applications.add(appDetails);
			}
			cursor.close();
		}
		
		return applications;
	}
	
	@Override
    protected final void onPostExecute(Object o) {
		// The cast holds because doInBackground always returns an ArrayList of ApplicationDetails.
		ArrayList<ApplicationDetails> applications = (ArrayList<ApplicationDetails>) o;
		// AsyncTask's own onPostExecute does nothing. The list is delivered only through the
		// callback.
		super.onPostExecute(applications);
		// start tells the caller which page arrived.
		callback.onAppsLoaded(applications, start);
	}
}
