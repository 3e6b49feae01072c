/*
 * Invokes its RefreshTask's listener. RefreshTask posts it to a main-thread Handler, so
 * onRefreshed runs there.
 */
package app.core;

final class RefreshDoneRunnable implements Runnable {

	private RefreshTask parent;

	RefreshDoneRunnable(RefreshTask parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.listener.onRefreshed();
	}

}
