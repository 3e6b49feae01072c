/*
 * Carries the silent-update list that UpdateCheckTask found to its callback; it is posted through
 * a main-looper Handler, so onUpdatesFound runs on the main thread.
 */
package app.core;

import java.util.ArrayList;

final class NotifyRunnable implements Runnable {

  private UpdateCheckTask outerTask;
  private ArrayList updates;

  NotifyRunnable(UpdateCheckTask task, ArrayList updates) {
    this.outerTask = task;
    this.updates = updates;
  }

  @Override public final void run() {
    outerTask.callback.onUpdatesFound(updates);
  }
}
