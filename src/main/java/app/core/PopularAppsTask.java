/*
 * Loads a page of top free applications in the background from a selection of key = 'value' pairs
 * built through joinConditions. Category, paid flag, paging and filter level all come from the
 * constructor. loadPopular creates the task with a filter level it has already read and runs it on
 * PoolExecutorHolder's pool. Each row gets screenshots through a separate loader query, and the
 * caller's start is echoed back.
 */
package app.core;

import android.database.Cursor;
import android.os.AsyncTask;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class PopularAppsTask extends AsyncTask {
	private AppListCallback mAppListCallback;
	private String mCategory;
	/**
	 * Fixed when the task is built, so later configuration changes do not reach a running task.
	 */
	private int mFilterLevel;
	private AppDataLoader mLoader;
	private int mMax;
	private String mPaid;
	private int mStart;

	public PopularAppsTask(AppDataLoader appDataLoader, int start, int max, int filterLevel, String category, String paid, AppListCallback appListCallback) {
		mLoader = appDataLoader;
		mStart = start;
		mMax = max;
		mFilterLevel = filterLevel;
		mCategory = category;
		mPaid = paid;
		mAppListCallback = appListCallback;
	}
	
	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		
		String itemsWhere = "";
		
		// item_id and source carry the literal text null, as do category and paid when their
		// fields are null.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("item_id = '").
				append((String) null).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("source = '").
				append((String) null).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("category = '").
				append(mCategory).
				append("'").toString());
		
		// loadPopular passes a null paid flag, so the clause reads paid = 'null'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("paid = '").
				append(mPaid).
				append("'").toString());
		
		// For start 20, max 10 and filter level 1 the tail reads start = '20', limit = '10',
		// filter_level = '1'.
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("start = '").
				append(mStart).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("limit = '").
				append(mMax).
				append("'").toString());
		
		itemsWhere = PathParser.PathSegment.joinConditions(itemsWhere, new StringBuilder().
				append("filter_level = '").
				append(mFilterLevel).
				append("'").toString());

		// Values are inline, so no selection arguments are needed.
		Cursor cursor = mLoader.context.getContentResolver().
				query(ProviderUris.topFreeApplicationsUri, 
				null, 
				itemsWhere, 
				null, 
				null);
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplicationDetails appDetails = new ApplicationDetails(cursor);
				appDetails.setScreenshots(this.mLoader.loadScreenshots(new ApplicationIdentity(appDetails)));
				applications.add(appDetails);
			}
			cursor.close();
		}
		
		return applications;
	}
	
	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> appList = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(appList);
		// A null callback is allowed, and the page is then dropped.
		if (mAppListCallback != null) {
			mAppListCallback.onAppsLoaded(appList, mStart);
		}
	}
}
