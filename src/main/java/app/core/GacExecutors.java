package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Idle threads exit after 60 seconds, and core size 0 keeps no thread alive between bursts.
 */
public abstract class GacExecutors {

	private static final ExecutorService executor = new ThreadPoolExecutor(0,
		4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
		new NamedThreadFactory("GAC_Transform"));

	public static ExecutorService getExecutor() {

		return executor;

	}
}
