/*
 * Fetches details for a batch of identities with one provider call instead of a cursor. The
 * identity array and the sort order go into a Bundle for getApplicationDetails on the items URI,
 * and the returned applications list is handed to the callback with start 0.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.util.ArrayList;

public final class BulkDetailsTask extends AsyncTask {
	private AppListCallback callback;
	private ApplicationIdentity[] identities;
	private AppDataLoader loader;
	private String sortOrder;

	public BulkDetailsTask(AppDataLoader appDataLoader, ApplicationIdentity[] identities, String sortOrder,
			AppListCallback appListCallback) {
		
		loader = appDataLoader;
		this.identities = identities;
		this.sortOrder = sortOrder;
		callback = appListCallback;
	}
	
	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		Bundle bundleParams = new Bundle();
		// Arrays are Serializable, so the whole identity array travels as one value.
		bundleParams.putSerializable("applicationIdentity", identities);
		bundleParams.putString("sortOrder", this.sortOrder);
		
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.itemsUri,
				"getApplicationDetails",
				null,
				bundleParams);
		
		if (bundle != null) {
			// Replaces the empty default list. If the bundle lacks the applications key this
			// yields null, and null then reaches the callback.
			applications = (ArrayList<ApplicationDetails>) bundle.getSerializable("applications");
		}
		return applications;
	}
	
	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> applications = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(applications);
		// The callback must be non-null here.
		callback.onAppsLoaded(applications, 0);
	}

}
