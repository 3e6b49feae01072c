/*
 * Stores session analytics events in files, uploads them in batches, and can forward custom events
 * to an external EventLogger. initialize must run first. It builds the sender, copies the settings
 * flags and starts the periodic flush task. processEvent filters each event by type and sampling,
 * appends its serialized bytes to the working file, rearms the flush and may forward the event.
 * uploadEvents sends batches until a send fails, and trims files above the retention limit when
 * nothing was sent. flushFuture holds at most one scheduled flush at a time, and
 * cancelScheduledFlush clears it.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.SessionEvent;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class SessionEventHandler implements AnalyticsStrategy {

	private final AppData appData;
	private final Context context;
	private final ScheduledExecutorService scheduler;
	/**
	 * Null means no flush task is scheduled; scheduleFlush only creates a task while this is null.
	 */
	private final AtomicReference<ScheduledFuture<?>> flushFuture =
			new AtomicReference<>();
	private final ExternalLoggerProvider externalLoggerProvider;
	private final SessionEventFilesManager fileManager;
	private SessionMetadata sessionMetadata;
	/**
	 * Stays null until initialize runs, and uploadEvents returns early while it is null.
	 */
	private FilesSender sender;
	private final HttpConnectionFactory connectionFactory;
	private AnalyticsConfig config = new AnalyticsConfig();
	/**
	 * initialize replaces this with a SamplingEventFilter when the sampling rate is above 1.
	 */
	private EventFilter eventFilter = new DefaultEventFilter();
	private boolean customEventsEnabled = true;
	private boolean predefinedEventsEnabled = true;
	/**
	 * -1 means initialize has not supplied an interval yet, so processEvent does not rearm the
	 * flush.
	 */
	private volatile int flushInterval = -1;

	private boolean externalLoggingEnabled = false;

	private boolean purchaseLoggingEnabled = false;

	public SessionEventHandler(AppData appData, Context context, ScheduledExecutorService executorService, SessionEventFilesManager fileManager, HttpConnectionFactory connectionFactory, SessionMetadata sessionMetadata, ExternalLoggerProvider externalLoggerProvider) {
		this.appData = appData;
		this.context = context;
		this.scheduler = executorService;
		this.fileManager = fileManager;
		this.connectionFactory = connectionFactory;
		this.sessionMetadata = sessionMetadata;
		this.externalLoggerProvider = externalLoggerProvider;
	}

	@Override
	public final void initialize(AnalyticsSettings analyticsSettingsData, String protocolAndHostOverride) {
		final EventFilesSender filesSender = new EventFilesSender(appData, protocolAndHostOverride, analyticsSettingsData.endpoint, connectionFactory, AnalyticsConfig.forContext(context));
		final JitteredBackoff backoff = new JitteredBackoff(new BackoffPolicy());
		// The file sender is wrapped in a RateLimitGate driven by a retry manager, which combines
		// jittered backoff with a limit of 5 retries.
		final RetryLimit retryLimit = new RetryLimit(5);
		final RetryState retryState = new RetryState(backoff, retryLimit);
		final RetryManager retryManager = new RetryManager(retryState);
		sender = new RateLimitGate(filesSender, retryManager);
		fileManager.settings = analyticsSettingsData;
		externalLoggingEnabled = analyticsSettingsData.forwardToExternalLogger;
		purchaseLoggingEnabled = analyticsSettingsData.forwardPurchaseEvents;
		Logger.getLogger();
		Logger.getLogger();
		customEventsEnabled = analyticsSettingsData.trackCustomEvents;
		Logger.getLogger();
		predefinedEventsEnabled = analyticsSettingsData.trackPredefinedEvents;
		Logger.getLogger();
		// With a rate of 1 or less, the default filter stays in place.
		if (analyticsSettingsData.samplingRate > 1) {
			Logger.getLogger();
			eventFilter = new SamplingEventFilter(analyticsSettingsData.samplingRate);
		}
		flushInterval = analyticsSettingsData.flushIntervalSeconds;
		// Starts with no delay and then repeats every flushInterval seconds, unless a flush task
		// is already scheduled.
		scheduleFlush(0L, flushInterval);
	}

	@Override
	public final void processEvent(SessionEvent.Builder sessionEventMetadata) {
		// Works on a local copy of the metadata field, so the whole event is built from a single
		// reference.
		final SessionMetadata metadata = sessionMetadata;
		Bundle bundle = null;

		final SessionEvent event = new SessionEvent(metadata, sessionEventMetadata.timestamp, sessionEventMetadata.type, sessionEventMetadata.details, sessionEventMetadata.customType, sessionEventMetadata.customAttributes, (byte) 0);
		// Disabled event types return before serialization, so they are neither stored nor
		// forwarded.
		if (!customEventsEnabled && SessionEvent.Type.CUSTOM.equals(event.type)) {
			Logger.getLogger();
			return;
		}
		if (!predefinedEventsEnabled && SessionEvent.Type.PREDEFINED.equals(event.type)) {
			Logger.getLogger();
			return;
		}
		if (eventFilter.shouldSkip(event)) {
			Logger.getLogger();
			return;
		}
		try {
			EventFilesManager fileManager = this.fileManager;
			final byte[] eventBytes = fileManager.serializer.toBytes(event);
			int eventSize = eventBytes.length;

			// roll the working file over when the new event does not fit below the flush limit
			final boolean shouldRollOver = !fileManager.store.hasRoomFor(eventSize, fileManager.getMaxFileSize());
			if (shouldRollOver) {
				final String message = String.format(Locale.US, "session analytics events file is %d bytes, new event is %d bytes, this is over flush limit of %d, rolling it over", fileManager.store.getWorkingFileSize(), eventSize, fileManager.getMaxFileSize());
				CommonUtils.logControlled(fileManager.context, message);
				// The roll-over happens before the write, so the new event becomes the first entry
				// of a fresh working file.
				fileManager.rollFileOver();
			}
			fileManager.store.write(eventBytes);
		} catch (IOException err) {
			// A failed write loses this event, but the flush rearm and forwarding below still run.
			Logger.getLogger();
		}

		final boolean scheduledFlush = flushInterval != -1;
		if (scheduledFlush) {
			// scheduleFlush makes no change while a task exists, so this only restarts flushing
			// after a cancel. For example, with an interval of 600, the new task first fires 600
			// seconds from now.
			scheduleFlush(flushInterval, flushInterval);
		}
		// Only custom and predefined events can be forwarded to the external logger.
		boolean exportEvent = SessionEvent.Type.CUSTOM.equals(event.type) || SessionEvent.Type.PREDEFINED.equals(event.type);
		boolean purchaseEvent = "purchase".equals(null);
		if (externalLoggingEnabled && exportEvent) {
			if (!purchaseEvent || purchaseLoggingEnabled) {
				try {
					ExternalLoggerProvider externalLoggerProvider = this.externalLoggerProvider;
					// The logger is created on the first forwarded event and cached in the
					// provider. If the factory returns null, creation is tried again on the next
					// event.
					if (externalLoggerProvider.logger == null) {
						externalLoggerProvider.logger = EventLoggerFactory.create(externalLoggerProvider.source);
					}
					final EventLogger externalLogger = externalLoggerProvider.logger;

					if (externalLogger == null) {
						Logger.getLogger();
						return;
					}
					// Only custom events with a non-null customType produce a logger payload. Every other
					// event returns at the null check below.
					boolean isCustom = SessionEvent.Type.CUSTOM.equals(event.type) && event.customType != null;
					boolean isPredefined = SessionEvent.Type.PREDEFINED.equals(event.type);

					LoggerEvent loggerEvent = null;
					if (isCustom) {
						bundle = new Bundle();
						// Without custom attributes, the logger receives an empty Bundle.
						if (event.customAttributes != null) {
							EventBundles.putAttributes(bundle, event.customAttributes);
						}

						final String eventName = EventBundles.toEventName(event.customType);
						Logger.getLogger();
						loggerEvent = new LoggerEvent(eventName, bundle);
					}

					if (loggerEvent == null) {
						Logger.getLogger();
						return;
					}

					externalLogger.logEvent(loggerEvent.name, loggerEvent.parameters);
					boolean levelEnd = "levelEnd".equals(null);
					if (levelEnd) {
						externalLogger.logEvent("post_score", loggerEvent.parameters);
					}
				} catch (Exception exc)  {
					Logger.getLogger();
				}
			}
		}
	}

	@Override
	public final void uploadEvents() {
		if (sender == null) {
			CommonUtils.logControlled(context);
			return;
		}

		CommonUtils.logControlled(context);
		int sentFileCount = 0;
		// Fetches a batch, sends it, deletes its files on success and fetches the next batch. The
		// loop stops on an empty batch or on the first failed send, which leaves that batch's
		// files on disk.
		List<File> pendingFiles = fileManager.store.getBatch();
		try {
			while (pendingFiles.size() > 0) {
				CommonUtils.logControlled(context);
				boolean result = sender.send(pendingFiles);
				if (result) {
					final int fileCount = pendingFiles.size();
					// For example, batches of 3 and 2 files that both succeed give sentFileCount
					// 5. If the first send fails, the count stays 0.
					sentFileCount += fileCount;
					fileManager.store.deleteFiles(pendingFiles);
				}
				if (!result) {
					break;
				}
				pendingFiles = fileManager.store.getBatch();
			}
		} catch (Exception e) {
			e.getMessage();
			CommonUtils.logControlledError(context);
		}
		// nothing was sent: drop the files above the manager's retention limit, in its comparator order
		if (sentFileCount == 0) {
			EventFilesManager fileManager = this.fileManager;
		 	final List<File> allFiles = fileManager.store.getAllFiles();
			final int maxRetainedFiles = fileManager.getMaxFilesToKeep();

			final int allFilesCount = allFiles.size();

			if (allFilesCount > maxRetainedFiles) {
				// For example, with 12 files and a retention limit of 10, the first 2 files in
				// sorted order are deleted.
				final int filesToDeleteCount = allFilesCount - maxRetainedFiles;

				CommonUtils.logControlled(fileManager.context);

				// A TreeSet drops any element its comparator reports equal to one already present,
				// so such files are not collected for trimming.
				final TreeSet<EventFilesManager.TimestampedFile> sortedFiles = new TreeSet<>(new EventFilesManager.OldestFirst());

				for (File file : allFiles) {
					final long timestamp = EventFilesManager.parseTimestamp(file.getName());
					sortedFiles.add(new EventFilesManager.TimestampedFile(file, timestamp));
				}

				final List<File> toTrim = new ArrayList<>();

				int sortedFilesCount = 0;

				for (EventFilesManager.TimestampedFile logFile : sortedFiles) {
					toTrim.add(logFile.file);
					sortedFilesCount++;
					// Collection stops once exactly filesToDeleteCount files are gathered.
					if (sortedFilesCount == filesToDeleteCount) {
						break;
					}
				}

				fileManager.store.deleteFiles(toTrim);
			}
		}
	}

	@Override
	public final void cancelScheduledFlush() {
		if (flushFuture.get() != null) {

		    CommonUtils.logControlled(context);
			// cancel(false) lets a flush that is already running finish. Clearing the reference
			// lets a later scheduleFlush start a new task.
			flushFuture.get().cancel(false);
			flushFuture.set(null);
		}
	}

	@Override
	public final void deleteAllEvents() {
		EventFilesManager fileManager = this.fileManager;
		final List<File> logFiles = fileManager.store.getAllFiles();
		fileManager.store.deleteFiles(logFiles);
		// The store is reset after every file it listed has been deleted.
		fileManager.store.reset();
	}

	@Override
	public final boolean rollOver() {
		try {
			// Returns the manager's result, and an IOException is reported as false.
			return fileManager.rollFileOver();
		} catch (IOException ignored) {
			CommonUtils.logControlledError(context);
			return false;
		}
	}

	private void scheduleFlush(long latency, long interval) {
		// When a task already exists, the latency and interval arguments are ignored.
		final boolean doSet = flushFuture.get() == null;
		if (doSet) {
			final FlushTask runnable = new FlushTask(context, this);

			CommonUtils.logControlled(context);

			try {
				// Both latency and interval are in seconds, and the FlushTask receives this
				// handler to act on.
				final ScheduledFuture future = scheduler.scheduleAtFixedRate(runnable, latency, interval, TimeUnit.SECONDS);
				flushFuture.set(future);
			} catch (RejectedExecutionException rjc) {
				CommonUtils.logControlledError(context);
			}
		}
	}
}
