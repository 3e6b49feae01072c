package app.core;

/**
 * Sets the Android priority of the thread running it, then runs the wrapped task there; the
 * priority stays set afterwards.
 */
class PriorityRunnable implements Runnable {

	private final Runnable task;

	private final int priority;

	public PriorityRunnable(final Runnable task, final int priority) {
		this.task = task;
		this.priority = priority;
	}

	@Override
	public void run() {

		android.os.Process.setThreadPriority(this.priority);
		this.task.run();
	}
}
