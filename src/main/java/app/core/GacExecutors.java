package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Up to four threads run tasks side by side. Idle threads exit after 60 seconds, core threads
 * included, so no thread stays alive between bursts.
 */
public abstract class GacExecutors {

	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4,
		4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
		new NamedThreadFactory("GAC_Transform"));

	static {
		executor.allowCoreThreadTimeOut(true);
	}

	public static ExecutorService getExecutor() {

		return executor;

	}
}
