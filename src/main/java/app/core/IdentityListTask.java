package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

/**
 * Loads apps similar to one identity, each with its screenshots, and reports them with the start
 * it was given.
 */
public final class IdentityListTask extends AsyncTask {
	private AppListCallback mAppListCallback;
	private String mCategory;
	private int mCategoryLimit;
	private int mCategoryStart;
	private ApplicationIdentity mIdentity;
	private AppDataLoader mLoader;

	/**
	 * category and categoryAddon are stored as the start and the limit of the page.
	 */
	public IdentityListTask(AppDataLoader appDataLoader, int category, int categoryAddon, ApplicationIdentity identity, AppListCallback appListCallback) {
		this.mLoader = appDataLoader;
		this.mCategoryStart = category;
		this.mCategoryLimit = categoryAddon;
		this.mIdentity = identity;
		this.mCategory = null;
		this.mAppListCallback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();

		// Every clause is added even when its value is unset. StringBuilder writes a null as the
		// text null, so the provider receives category = 'null' and paid = 'null'.
		String itemsWhere = "";
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("item_id = '").
				append(mIdentity.getItemId()).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("source = '").
				append(mIdentity.getSource()).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(mCategory).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append((String) null).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(this.mCategoryStart).
				append("'").toString());

		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(this.mCategoryLimit).
				append("'").toString());

		// Read from StoreSettings when the task runs, not when it is built.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(StoreSettings.filterLevel).
				append("'").toString());
		

		Cursor appsList = this.mLoader.context.getContentResolver().
				query(ProviderUris.similarApplicationsUri, 
	            null, 
	            itemsWhere,
	            null, 
	            null);

		if (appsList != null) {
			while (appsList.moveToNext()) {
				ApplicationDetails mApplicationDetails = new ApplicationDetails(appsList);
				// Costs one extra screenshot query per row, on this background thread.
				mApplicationDetails.setScreenshots(this.mLoader.loadScreenshots(new ApplicationIdentity(mApplicationDetails)));
				applications.add(mApplicationDetails);
			}
			appsList.close();
		}
		return applications;
	}

	@Override
    protected final void onPostExecute(Object params) {
		ArrayList<ApplicationDetails> returnedValue = (ArrayList<ApplicationDetails>) params;
		super.onPostExecute(returnedValue);
		// Hands back mCategoryStart so the caller can tell which page arrived.
		this.mAppListCallback.onAppsLoaded(returnedValue, this.mCategoryStart);
	}
}
