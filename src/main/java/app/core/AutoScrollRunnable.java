/*
 * Runs on the main thread for each tick of the scroll timer and moves the pager one item with
 * animation, forward, or backward when the language code is "ur". In the backward case at index 0,
 * it instead jumps into the middle copy without moving; with 4 real pages, index 0 becomes 4, and
 * the next tick goes to 3.
 */
package app.core;

import java.util.Locale;

final class AutoScrollRunnable implements Runnable {
	private AutoScrollTimerTask owner;
	
	AutoScrollRunnable(AutoScrollTimerTask owner) {
		this.owner = owner;
	}
	
	public final void run() {
		// Right-to-left locale scrolls backwards
		if (Locale.getDefault().getLanguage().equals("ur")) {
			if (owner.scroller.pager.getCurrentItem() == 0) {
				AutoScrollPager pager = owner.scroller;
				int pos = pager.pager.getCurrentItem();
				
				if (pager.adapter != null) {
					if (pos < pager.adapter.getRealCount()) {
						pager.pager.setCurrentItem(pos + pager.adapter.getRealCount(), false);
					} else if (pos > (pager.adapter.getRealCount() << 1)) {
						pager.pager.setCurrentItem(pos - pager.adapter.getRealCount(), false);
					}
				}
				pager.pager.invalidate();
				pager.invalidate();
			} else {
				owner.scroller.pager.setCurrentItem(owner.scroller.pager.getCurrentItem() - 1, true);
			}
		} else {
			owner.scroller.pager.setCurrentItem(owner.scroller.pager.getCurrentItem() + 1, true);
		}
	}
}
