/*
 * Runs on a Timer thread and posts each tick to the main looper, because the pager may only change
 * there.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class AutoScrollTimerTask extends TimerTask {
    final AutoScrollPager scroller;

    AutoScrollTimerTask(AutoScrollPager scroller) {
        this.scroller = scroller;
    }

    public final void run() {
        new Handler(Looper.getMainLooper()).post(new AutoScrollRunnable(this));
    }
}
