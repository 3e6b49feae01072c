/*
 * Rebuilds the installed-package cache off the main thread, then posts RefreshDoneRunnable to the
 * given Handler so the listener learns the refresh is done.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

final class RefreshTask implements Runnable {
	
	private Context context;
	private Handler handler;
	/**
	 * Package-private so that RefreshDoneRunnable can reach the listener.
	 */
	final InstalledPackageCache.RefreshListener listener;


	RefreshTask(Context context, Handler handler, InstalledPackageCache.RefreshListener listener) {
		this.context = context;
		this.handler = handler;
		this.listener = listener;
	}

	public final void run() {
		// The whole map is replaced in one assignment rather than entry by entry.
		InstalledPackageCache.installedVersions = InstalledPackageCache.refreshInstalledPackages(context);
		handler.post(new RefreshDoneRunnable(this));
	}

}
