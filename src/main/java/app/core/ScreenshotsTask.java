/*
 * Fetches screenshots for one application through a provider call, unlike the loader's
 * loadScreenshots, which queries directly. It hands a list that is never null to a
 * ScreenshotsCallback on the main thread.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;

import app.core.AppDataLoader.ScreenshotsCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;

import java.util.ArrayList;

public final class ScreenshotsTask extends AsyncTask {
	private ScreenshotsCallback callback;
	private ApplicationIdentity identity;
	private AppDataLoader loader;

	public ScreenshotsTask(AppDataLoader appDataLoader, ApplicationIdentity applicationIdentity, ScreenshotsCallback screenshotsCallback) {
		loader = appDataLoader;
		identity = applicationIdentity;
		callback = screenshotsCallback;
	}

	@Override
    protected final Object doInBackground(Object[] params) {
		ArrayList<ApplicationScreenshot> screenshots = null;
		Bundle bundleParams = new Bundle();
		// putSerializable accepts only Serializable values, so ApplicationIdentity must be one for
		// this to compile. The provider reads it back under the same key.
		bundleParams.putSerializable("applicationIdentity", identity);
		Bundle bundle = loader.context.getContentResolver().call(ProviderUris.itemsUri, "getScreenshotsFor", null, bundleParams);
		if (bundle != null) {
			screenshots = (ArrayList<ApplicationScreenshot>) bundle.getSerializable("screenshots");
		}
		// No bundle, or a bundle without the screenshots key, yields an empty list.
		if (screenshots == null) {
			screenshots = new ArrayList<>();
		}
		return screenshots;
	}

	@Override
    protected final void onPostExecute(Object o) {
		ArrayList<ApplicationScreenshot> returnedScreenshots = (ArrayList<ApplicationScreenshot>) o;
		super.onPostExecute(returnedScreenshots);
		// The callback must be non-null.
		callback.onScreenshotsLoaded(returnedScreenshots);
	}

}
