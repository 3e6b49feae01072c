/*
 * Asks the provider whether the user has paid for one application. It reports the answer to a
 * BooleanCallback on the thread that runs it, which need not be the main thread.
 */
package app.core;

import android.os.Bundle;

import app.core.AppDataLoader.BooleanCallback;
import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

public final class PaidStatusRunnable implements Runnable {
	private BooleanCallback callback;
	private ApplicationIdentity identity;
	private AppDataLoader loader;

	public PaidStatusRunnable(AppDataLoader appDataLoader, ApplicationIdentity applicationIdentity, BooleanCallback booleanCallback) {
		
		loader = appDataLoader;
		identity = applicationIdentity;
		callback = booleanCallback;
		
	}
	
	@Override
    public final void run() {
		// Starts as null, so a missing reply reaches the callback as unknown rather than false. A
		// reply without the hasUserPaid key reads as false through getBoolean's default.
		Boolean state = null;
		Bundle bundle = new Bundle();
		bundle.putString("itemId", identity.getItemId());
		bundle.putString("source", identity.getSource());
		bundle = loader.context.getContentResolver().call(ProviderUris.itemsUri, "hasUserPaid", null, bundle);
		if (bundle != null) {
			state = Boolean.valueOf(bundle.getBoolean("hasUserPaid"));
		}
		callback.onPaidResult(state);
	}
}
