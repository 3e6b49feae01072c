/*
 * Builds the user's application list in the background from the provider's myApps call. For each
 * entry it records the version installed on the device, looked up by package name through
 * AppUtils, and delivers the list with start 0.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.AppListCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;
import java.util.Iterator;

public final class InstalledAppsTask extends AsyncTask {
	private AppListCallback callback;
	private AppDataLoader loader;

	public InstalledAppsTask(AppDataLoader appDataLoader, AppListCallback appListCallback) {
		loader = appDataLoader;
		callback = appListCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationDetails> applications = new ArrayList<ApplicationDetails>();
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.itemIdUri, "myApps", null, null);
		if (bundle != null) {
			// When a bundle comes back, its applications entry is added in one step, so that entry
			// has to be present.
			applications.addAll((ArrayList<ApplicationDetails>) bundle.getSerializable("applications"));
		}
		// Runs even when no bundle came back; the list is then empty and the loop does nothing.
		Iterator<ApplicationDetails> mIterator = applications.iterator();
		while (mIterator.hasNext()) {
			ApplicationDetails nextItem = mIterator.next();
			nextItem.setVersionInstalled(AppUtils.getInstalledVersion(this.loader.context, nextItem.getPackageName()));
		}
		return applications;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationDetails> appDetails = (ArrayList<ApplicationDetails>) o;
		super.onPostExecute(appDetails);
		callback.onAppsLoaded(appDetails, 0);
	}
}
