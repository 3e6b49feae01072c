/*
 * Deletes through the cached-packages URI with no selection, on whichever thread runs it.
 */
package app.core;

import android.content.Context;

import app.core.StoreContract.ProviderUris;

public final class ExpiryClearRunnable implements Runnable {
	private Context context;

	public ExpiryClearRunnable(Context context) {
		this.context = context;
	}

	@Override
    public final void run() {
		context.getContentResolver().delete(ProviderUris.cachedPackagesUri, null, null);
	}
}
