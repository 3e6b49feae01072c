/*
 * Reads application data from the store's content provider, either in-line on the calling thread
 * or by starting background list tasks. The public context field is what the tasks in this package
 * read to reach the ContentResolver from their worker threads. loadPopular reads a filter level
 * from the configuration endpoint synchronously, then starts a PopularAppsTask on
 * PoolExecutorHolder's pool. findDetails, loadScreenshots and getIdOffset query the provider
 * in-line, and the list tasks call loadScreenshots from their worker threads for each row they
 * read. Each holder class builds its thread pool the first time its executor field is touched.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;
import com.zenreren.playstore.provider.model.DynamicCollection;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppDataLoader {
	/**
	 * Shared with the tasks, which use it to reach the ContentResolver while running off the main
	 * thread.
	 */
	public Context context;

	public AppDataLoader(Context context) {
		this.context = context;
	}

	/**
	 * The configuration call blocks the calling thread, and the returned task is already running.
	 * With no bundle the level stays 0, and a bundle without the filterLevel key also gives 0
	 * through Bundle.getInt's default.
	 */
	public final AsyncTask loadPopular(int start, int limit, String category, AppListCallback callback) {
		int filterLevel = 0;
        Bundle bundle = context.getContentResolver().call(ProviderUris.configurationUri,
                "getPopularFilterLevel", null, null);
        if (bundle != null) {
			filterLevel = bundle.getInt("filterLevel");
		}
		// The paid flag is passed as null, so the paid clause carries the text null.
		return new PopularAppsTask(this, start, limit, filterLevel, category, null,
                callback).executeOnExecutor(PoolExecutorHolder.executor, new Void[0]);
	}

	/**
	 * Blocks the caller while it queries the items table. Source is matched as a substring, so
	 * source abc also matches any source that merely contains abc. When several rows match, the
	 * last one in cursor order wins. Returns null when the cursor is null or empty.
	 */
	public final ApplicationDetails findDetails(ApplicationIdentity identity) {
		ApplicationDetails applicationDetails = null;

		String itemsWhere = "item_id = ? AND source LIKE ?";
		String[] itemsWhereArgs = new String[]{
				String.valueOf(identity.getItemId()),
				"%" + identity.getSource() + "%"
		};

		Cursor cursor = this.context.getContentResolver().query(ProviderUris.itemsUri, null, itemsWhere, itemsWhereArgs, null);

		if (cursor != null) {
			if (cursor.moveToLast()) {
				applicationDetails = new ApplicationDetails(cursor);
			}
			cursor.close();
		}

		return applicationDetails;
	}

	/**
	 * Package-private so the tasks can attach screenshots while still on their worker thread.
	 * Unlike findDetails it matches source exactly, and String.valueOf turns a null source into
	 * the text null. The result is a list in cursor order, empty when the cursor is null or has no
	 * rows.
	 */
	final ArrayList<ApplicationScreenshot> loadScreenshots(ApplicationIdentity identity) {
		Cursor screenshotsCursor = this.context.getContentResolver().query(
                ProviderUris.previewMediaIdUri,
		        null,
		        "item_id = ? AND source = ?",
		                new String[]{
		                		String.valueOf(identity.getItemId()),
		                		String.valueOf(identity.getSource())
		                },
		                null
		);

		ArrayList<ApplicationScreenshot> screenshots = new ArrayList<ApplicationScreenshot>();

		if (screenshotsCursor != null) {
			while (screenshotsCursor.moveToNext()) {
				screenshots.add(new ApplicationScreenshot(screenshotsCursor));
			}
			screenshotsCursor.close();
		}
		
		return screenshots;
	}

	/**
	 * Adds 500 to the _id of the first matching row in the item details table, so a first row with
	 * _id 42 gives 542. Source uses the same substring match as findDetails.
	 */
	public final int getIdOffset(ApplicationIdentity identity) {
		// Stays 500 when the item has no row
		int offsetId = 500;

		String itemsWhere = "item_id = ? AND source LIKE ?";
		String[] itemsWhereArgs = new String[]{
				String.valueOf(identity.getItemId()),
				"%" + identity.getSource() + "%"
		};

		Cursor cursor = context.getContentResolver().query(ProviderUris.itemsDetailsUri, 
				new String[]{"_id"},
				itemsWhere,
				itemsWhereArgs, 
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				offsetId = (cursor.getInt(cursor.getColumnIndex("_id"))) + 500;
			}
			cursor.close();
		}
		
		return offsetId;
	}

	/**
	 * Static, so it runs without a loader. It writes expiry_time 0 through the items URI with no
	 * selection and no arguments, leaving the provider to decide which rows that reaches.
	 */
	public static void clearExpiry(Context context) {
		ContentValues values = new ContentValues();
		values.put("expiry_time", Integer.valueOf(0));
		context.getContentResolver().update(ProviderUris.itemsUri, values, null, null);
	}

	/**
	 * Called from the tasks' onPostExecute with a list and the start offset the task was given, or
	 * 0 for tasks that have no paging.
	 */
	public static interface AppListCallback {
		public void onAppsLoaded(ArrayList<ApplicationDetails> applications, int start);
	}

	/**
	 * Called by PaidStatusRunnable on whichever thread runs it; null means the provider returned
	 * no bundle.
	 */
	public static interface BooleanCallback {
		public void onPaidResult(Boolean state);
	}

	public static interface CollectionCallback {
		public void onCollectionLoaded(DynamicCollection collection);
	}

	public static interface CollectionsCallback {
		public void onCollectionsLoaded(ArrayList<CollectionRecord> collections);
	}

	public static interface DetailsCallback {
		public void onDetailsLoaded(ApplicationDetails details);
	}

	public static interface ScreenshotsCallback {
		public void onScreenshotsLoaded(ArrayList<ApplicationScreenshot> screenshots);
	}

	/**
	 * Builds a pool with cpuCount + 1 core threads, a maximum of 2 * cpuCount + 1 and a 256-slot
	 * queue; on 4 processors that is 5 core and 9 maximum. Threads above the core count start only
	 * once the queue is full. A submission that finds both the queue and the thread maximum full
	 * is refused by the executor's default policy with a RejectedExecutionException.
	 */
	public static final class DefaultExecutorHolder {
		private static final int cpuCount;
		private static final int corePoolSize;
		public static final Executor executor;
		private static final int maxPoolSize;
		private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(256);

		static {
			// This block must stay above the executor block. Static initializers run in textual
			// order, and the qualified reads of corePoolSize and maxPoolSize would see 0 if the
			// pool were built first.
			cpuCount = Runtime.getRuntime().availableProcessors();
			corePoolSize = DefaultExecutorHolder.cpuCount + 1;
			// The shift doubles the count, so 8 processors give a maximum of 17.
			maxPoolSize = (DefaultExecutorHolder.cpuCount << 1) + 1;
		}

		/**
		 * Counts from 1 with its own atomic counter, so each pool names its threads AsyncTask #1,
		 * #2 and so on, and names repeat across pools.
		 */
		private static final ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public final Thread newThread(Runnable runnable) {
				return new Thread(runnable, new StringBuilder().
						append("AsyncTask #").
						append(threadCount.getAndIncrement()).
						toString());
			}
		};
		static {
			// Idle threads above the core count are dropped after 1 second.
			executor = new ThreadPoolExecutor(DefaultExecutorHolder.corePoolSize,
					DefaultExecutorHolder.maxPoolSize,
					1,
					TimeUnit.SECONDS,
					DefaultExecutorHolder.workQueue,
					DefaultExecutorHolder.threadFactory);
		}
	}
	/**
	 * Sized like DefaultExecutorHolder but with a 128-slot queue; loadPopular runs its tasks here.
	 */
	public static final class PoolExecutorHolder {
		private static final int cpuCount;
		private static final int corePoolSize;
		public static final Executor executor;
		private static final int maxPoolSize;
		private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(128);

		static {
			cpuCount = Runtime.getRuntime().availableProcessors();
			corePoolSize = PoolExecutorHolder.cpuCount + 1;
			maxPoolSize = (PoolExecutorHolder.cpuCount << 1) + 1;
		}

		private static final ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public final Thread newThread(Runnable runnable) {
				return new Thread(runnable, new StringBuilder().
						append("AsyncTask #").
						append(threadCount.getAndIncrement()).
						toString());
			}
		};
		static {
			executor = new ThreadPoolExecutor(PoolExecutorHolder.corePoolSize,
					PoolExecutorHolder.maxPoolSize,
					1,
					TimeUnit.SECONDS,
					PoolExecutorHolder.workQueue,
					PoolExecutorHolder.threadFactory);
		}
	}
	/**
	 * Has a single core thread, so queued tasks run one at a time until 128 are waiting; only then
	 * does it add threads, up to 2 * cpuCount + 1.
	 */
	public static final class SmallExecutorHolder {
		private static final int maxPoolSize;
		public static final Executor executor;
		private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(128);

		static {
			maxPoolSize = (Runtime.getRuntime().availableProcessors() << 1) + 1;
		}

		private static final ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicInteger threadCount = new AtomicInteger(1);

			public final Thread newThread(Runnable runnable) {
				return new Thread(runnable, new StringBuilder().
						append("AsyncTask #").
						append(threadCount.getAndIncrement()).
						toString());
			}
		};
		static {
			executor = new ThreadPoolExecutor(1,
					SmallExecutorHolder.maxPoolSize,
					1,
					TimeUnit.SECONDS,
					SmallExecutorHolder.workQueue,
					SmallExecutorHolder.threadFactory);
		}
	}

}
