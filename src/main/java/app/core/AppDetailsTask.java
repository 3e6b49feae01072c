/*
 * Loads the full details of one application in the background and hands them, or null, to a
 * DetailsCallback on the main thread. doInBackground queries a per-item URI built from the
 * identity, then attaches screenshots through the loader's loadScreenshots before closing the
 * cursor.
 */
package app.core;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import app.core.AppDataLoader.DetailsCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

public final class AppDetailsTask extends AsyncTask {
	private DetailsCallback callback;
	private ApplicationIdentity identity;
	private AppDataLoader loader;

	public AppDetailsTask(

			AppDataLoader appDataLoader, 
			ApplicationIdentity applicationIdentity,
			DetailsCallback detailsCallback) {

		loader = appDataLoader;
		identity = applicationIdentity;
		callback = detailsCallback;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		Cursor appDetailsCursor = null;
		ApplicationDetails applicationDetails = null;
		// The query is skipped when there is no identity, or the item id is missing or is the
		// literal text null; the result then stays null.
		if (identity != null
				&& identity.getItemId() != null
				&& !identity.getItemId().equals("null")) {
			
			String itemsWhere = "source LIKE ?";
			String[] itemsWhereArgs = new String[]{"%" + identity.getSource() + "%"};
			
			// The URI is itemIdUri followed by the source, a slash and the item id, so source s
			// with id 12 gives itemIdUri + s/12. The selection repeats the substring match on
			// source.
			appDetailsCursor = loader.context.getContentResolver().
					query(Uri.parse(new StringBuilder().
							append(ProviderUris.itemIdUri).
							append(identity.getSource()).
							append("/").
							append(identity.getItemId()).toString()), 
							null, 
							itemsWhere, 
							itemsWhereArgs, 
							null);
		}
		
		if (appDetailsCursor != null) {
			if (appDetailsCursor.moveToFirst()) {
				applicationDetails = new ApplicationDetails(appDetailsCursor);
				applicationDetails.setScreenshots(this.loader.loadScreenshots(identity));
			}
			appDetailsCursor.close();
		}
		return applicationDetails;
	}

    @Override
    protected final void onPostExecute(Object o) {
		ApplicationDetails applicationDetails = (ApplicationDetails) o;
		super.onPostExecute(applicationDetails);
		// The callback is invoked without a null check and receives null when nothing was found.
		callback.onDetailsLoaded(applicationDetails);
	}
}
