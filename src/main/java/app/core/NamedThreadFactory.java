/*
 * Creates threads through the platform default factory and wraps each task so that it first sets
 * the given Android priority on its thread. Each thread is named with the base name and an index
 * from a counter shared by every thread this factory makes.
 */
package app.core;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	/**
	 * Atomic, so concurrent newThread calls always get distinct indexes; it starts at 0.
	 */
	private final AtomicInteger threadCount;

	private final ThreadFactory defaultFactory;

	private final String threadName;

	private final int priority;

	public NamedThreadFactory(final String name) {

		this(name, Process.THREAD_PRIORITY_DEFAULT);

	}

	public NamedThreadFactory(final String name, final int priority) {

		this.threadCount = new AtomicInteger();

		this.defaultFactory = Executors.defaultThreadFactory();

		this.threadName = Preconditions.checkNotNull(name,
			"Name must not be null");

		this.priority = priority;

	}

	@Override
	public Thread newThread(final Runnable runnable) {

		final Thread thread = this.defaultFactory
				.newThread(new PriorityRunnable(runnable, this.priority));
		final String name = this.threadName;
		// The buffer size leaves 13 characters for the brackets and an int of up to 11 characters,
		// sign included.
		final int count = this.threadCount.getAndIncrement();

		// Suffix the thread name with a running index, e.g. "name[0]"

		thread.setName(new StringBuilder(String.valueOf(name).length() + 13).append(name)
				.append("[").append(count).append("]").toString());

		return thread;

	}

}
