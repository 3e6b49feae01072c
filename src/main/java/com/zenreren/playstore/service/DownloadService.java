/*
 * Public calls from bound screens write a row to a queue table through the content resolver, then
 * post a named event to one HandlerThread. Downloads, installs, cancels and uninstalls therefore
 * run strictly one after another, off the main thread. Each step is stored by setStep and passed
 * to listeners on the main thread through report; remove deletes the row and reports a final
 * state. A cancel marks its key in a shared set before its event is queued, so a download already
 * reading bytes stops between buffers. The package broadcast receiver feeds added and removed
 * events into the same worker, where an added package completes its download.
 */
package com.zenreren.playstore.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.core.AppDataLoader;
import app.core.DeleteCallback;
import app.core.DownloadLinkTask;
import app.core.DownloadQueueStore;
import app.core.DownloadSessionStore;
import app.core.StoreEventTracker;
import app.core.InstallCallback;
import app.core.InstalledPackageCache;
import app.core.PackageInstallHelper;
import app.core.PaidStatusRunnable;
import app.core.ServerUrls;
import app.core.StoreContract.ProviderUris;

import com.zenreren.paymentprocessing.NotifyReceiver;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads and installs apps. Screens bind to it, start downloads and listen to their progress.
 * A download asks the provider for its link (a paid item the user has not paid for gets none: the
 * payment module is opened for it), fetches the file, then sends the install intent, or for a
 * system download installs it silently where the platform allows; its row in the user download
 * queue (user_downloads, or system_downloads for the system queue) keeps its step:
 * 0 queued, 1 asking for the link, 2 connecting, 3 downloading, 4 cancelled or failed,
 * 6 downloaded, 8 installing. An app with no row has state -1.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    public static final int STATE_NONE = -1;
    public static final int STATE_QUEUED = 0;
    public static final int STATE_LINK = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_DOWNLOADED = 6;
    public static final int STATE_INSTALLING = 8;

    /** Told of every state change of every download, on the main thread. */
    public interface DownloadListener {
        void onDownloadProgress(ApplicationIdentity identity, int state, float progress, long total);
    }

    /** What a bound screen gets: the service itself. */
    public class ServiceBinder extends Binder {
        /**
         * Hands the running instance to a bound client, which can then add itself to
         * downloadListeners and call the public methods directly.
         */
        public DownloadService downloadService = DownloadService.this;

        public DownloadService getService() {
            return downloadService;
        }
    }

    /** An event for the message worker: its name and arguments travel in extras. */
    public class ServiceEvent {
        /**
         * The event name is kept under "event"; handleEvent reads it back along with itemId,
         * appSource, system and packageName.
         */
        public final Bundle extras = new Bundle();

        public ServiceEvent(String name) {
            extras.putString("event", name);
        }
    }

    /** The worker thread that runs downloads, installs and uninstalls one at a time. */
    public class MessageWorker extends HandlerThread {
        public Handler handler;

        MessageWorker() {
            super("DownloadService.MessageWorker");
            // start must come before getLooper, which waits until the thread's looper exists.
            // Every message's Bundle is then handled by handleEvent on this thread.
            start();
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    handleEvent(message.getData());
                }
            };
        }
    }

    /**
     * report calls listeners from mainHandler, so they may touch views. The list is copy-on-write,
     * so a screen can add or remove itself while a report is going through it.
     */
    public final List<DownloadListener> downloadListeners = new CopyOnWriteArrayList<DownloadListener>();
    public MessageWorker messageWorker;

    private final ServiceBinder binder = new ServiceBinder();
    /**
     * Holds key() strings of apps whose cancel was asked for. cancel adds to it from the calling
     * thread while the worker reads it during a download, hence a concurrent set. enqueue removes
     * the key, so a new request undoes an earlier cancel.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private Handler mainHandler;
    private DownloadQueueStore userQueue;
    private DownloadQueueStore systemQueue;

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name is the part of the data URI after "package:". Forwarding it to the
            // worker keeps cache and queue changes in order with the downloads.
            if (intent.getData() != null) {
                ServiceEvent event = new ServiceEvent(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                        ? "onPackageRemoved" : "onPackageAdded");
                event.extras.putString("packageName", intent.getData().getSchemeSpecificPart());
                send(event);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        userQueue = DownloadQueueStore.forDownloads(this);
        systemQueue = DownloadQueueStore.forSystemDownloads(this);
        messageWorker = new MessageWorker();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // These broadcasts carry a package: URI, so the filter needs this data scheme to match
        // them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the service is not recreated until something starts or binds
        // it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the worker drops messages still waiting, so queued events do not run after the
        // service ends; their rows stay in the tables.
        unregisterReceiver(packageReceiver);
        messageWorker.quit();
        super.onDestroy();
    }

    /** The app's step in the user queue, else in the system queue, else -1. */
    public int getDownloadState(ApplicationIdentity identity) {
        int state = userQueue.getQueueStep(identity);
        // A row in the user queue wins over a row in the system queue for the same app.
        return state != STATE_NONE ? state : systemQueue.getQueueStep(identity);
    }

    /** Queues a download for the user (values: auto_open, package_name ...), then installs it. */
    public void startDownload(ApplicationIdentity identity, ContentValues values) {
        enqueue(userQueue, identity, values);
    }

    /** Queues a system download (a silent update), installed without the install screen where the platform allows. */
    public void startSystemDownload(ApplicationIdentity identity, ContentValues values) {
        enqueue(systemQueue, identity, values);
    }

    /** Installs the app: sends the install intent for its downloaded file, or downloads it first. */
    public void install(ApplicationIdentity identity, ContentValues values) {
        // Only the downloaded state sends the install event. Any other state calls startDownload,
        // which writes the row back to queued.
        if (getDownloadState(identity) == STATE_DOWNLOADED) {
            send(event("install", identity));
        } else {
            startDownload(identity, values);
        }
    }

    /** Stops the app's download and takes it out of the queue. */
    public void cancel(ApplicationIdentity identity) {
        // The key is set before the event is posted, so a download running in the worker stops at
        // its next buffer instead of waiting for the cancel event queued behind it.
        cancelled.add(key(identity));
        send(event("cancel", identity));
    }

    private void enqueue(DownloadQueueStore queue, ApplicationIdentity identity, ContentValues values) {
        cancelled.remove(key(identity));
        // Works on a copy, so the columns added below do not change the caller's values.
        ContentValues row = new ContentValues(values);
        row.put("item_id", identity.getItemId());
        row.put("source", identity.getSource());
        row.put("queue_step", STATE_QUEUED);
        row.put("download_start_time", String.valueOf(System.currentTimeMillis()));
        // The instance getInstance returns is not used; only the static findSession result feeds
        // the row.
        DownloadSessionStore.getInstance(this);
        DownloadSessionStore.SessionRecord session = DownloadSessionStore.findSession(identity);
        // A stored session adds its session id and install type to the row; without one, those
        // columns keep whatever the caller gave.
        if (session != null) {
            row.put("session_id", session.sessionId);
            row.put("install_type", session.installType);
        }
        String[] where = { identity.getItemId(), identity.getSource() };
        // Updates first and inserts only when no row matched, so asking again for the same app
        // reuses its row instead of adding a second one.
        if (getContentResolver().update(queue.uri, row, "item_id = ? AND source = ?", where) == 0) {
            getContentResolver().insert(queue.uri, row);
        }
        // Listeners hear of the queued state at once, before the worker picks up the event.
        report(identity, STATE_QUEUED, 0f, 0L);
        // Starting the service on itself keeps it running after the last screen unbinds, so
        // unbinding does not cut the download short.
        startService(new Intent(this, DownloadService.class));
        ServiceEvent event = event("download", identity);
        // Both queues can hold the same identity, so the worker picks the queue from this flag.
        event.extras.putBoolean("system", queue == systemQueue);
        send(event);
    }

    private ServiceEvent event(String name, ApplicationIdentity identity) {
        ServiceEvent event = new ServiceEvent(name);
        event.extras.putString("itemId", identity.getItemId());
        event.extras.putString("appSource", identity.getSource());
        return event;
    }

    private void send(ServiceEvent event) {
        Message message = new Message();
        message.setData(event.extras);
        // The single worker handles messages in the order they are posted.
        messageWorker.handler.sendMessage(message);
    }

    /** Runs on the message worker. */
    void handleEvent(Bundle extras) {
        String name = extras.getString("event");
        // Package events carry no itemId, so their identity stays null; those branches look the
        // app up by package name instead.
        ApplicationIdentity identity = extras.getString("itemId") != null
                ? new ApplicationIdentity(extras.getString("itemId"), extras.getString("appSource")) : null;
        try {
            if ("download".equals(name)) {
                download(extras.getBoolean("system") ? systemQueue : userQueue, identity);
            } else if ("install".equals(name)) {
                // install and cancel events carry no queue flag; queueOf picks the user queue when
                // it has a row, otherwise the system queue.
                sendInstallIntent(queueOf(identity), identity);
            } else if ("cancel".equals(name)) {
                remove(queueOf(identity), identity, STATE_CANCELLED);
            } else if ("onUninstallStart".equals(name)) {
                uninstall(identity);
            } else if ("onPackageAdded".equals(name)) {
                installed(extras.getString("packageName"));
            } else if ("onPackageRemoved".equals(name)) {
                InstalledPackageCache.forgetPackage(this, extras.getString("packageName"));
                report(identityOf(extras.getString("packageName")), STATE_NONE, 0f, 0L);
            }
        } catch (Exception e) {
            // A failure in one event is logged and swallowed, so the worker goes on with the next
            // message; the row keeps whatever step it last reached.
            Log.w(TAG, name + " failed", e);
        }
    }

    private DownloadQueueStore queueOf(ApplicationIdentity identity) {
        // Returns the system queue even when neither queue has a row, and callers then act on that
        // queue.
        return userQueue.getQueueStep(identity) != STATE_NONE ? userQueue : systemQueue;
    }

    private void download(DownloadQueueStore queue, ApplicationIdentity identity) throws Exception {
        // Skips an app cancelled since it was queued, or whose row is not at step 0, such as a
        // second download event after the first already moved the row on.
        if (cancelled.contains(key(identity)) || queue.getQueueStep(identity) != STATE_QUEUED) {
            return;
        }
        setStep(queue, identity, STATE_LINK, 0f, 0L);
        // The one-element array lets the anonymous listener pass the link out. It is read right
        // after run() returns, so only a link given during run() counts.
        final String[] link = new String[1];
        new DownloadLinkTask(queue, identity, new DownloadQueueStore.DownloadLinkListener() {
            @Override
            public void onLinkReceived(String downloadLink) {
                link[0] = downloadLink;
            }
        }).run();
        // Without a link, the row is removed as cancelled and a failure is logged; startPayment
        // then decides whether the item is unpaid.
        if (link[0] == null) {
            remove(queue, identity, STATE_CANCELLED);
            StoreEventTracker.getInstance(this);
            StoreEventTracker.logDownloadReport(identity, "DOWNLOAD_FAILED", "no_download_link");
            startPayment(identity);
            return;
        }
        setStep(queue, identity, STATE_CONNECTING, 0f, 0L);
        StoreEventTracker.getInstance(this);
        StoreEventTracker.logDownloadStart(identity);
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(link[0])).openConnection();
        // The file is source-itemId.apk under files/downloads. sendInstallIntent and installed
        // build the same path, so all three must stay in step.
        File file = new File(new File(getFilesDir(), "downloads"), identity.getSource() + "-" + identity.getItemId() + ".apk");
        file.getParentFile().mkdirs();
        try {
            if (connection.getResponseCode() >= 400) {
                remove(queue, identity, STATE_CANCELLED);
                StoreEventTracker.logDownloadReport(identity, "DOWNLOAD_FAILED", "http_" + connection.getResponseCode());
                return;
            }
            // getContentLengthLong gives -1 when the server sends no length, and progress then
            // stays 0 until the download ends.
            long total = connection.getContentLengthLong();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before each write: a cancel deletes the partial file and returns,
                    // and the cancel event already queued behind this one removes the row.
                    if (cancelled.contains(key(identity))) {
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is the fraction done/total, so 4096 of 16384 bytes gives 0.25.
                    // Every buffer writes the step to the table and posts a report.
                    setStep(queue, identity, STATE_DOWNLOADING, total > 0 ? (float) done / total : 0f, total);
                }
            } finally {
                out.close();
                in.close();
            }
            ContentValues values = new ContentValues();
            values.put("destination_uri", Uri.fromFile(file).toString());
            // The package name read from the APK is stored so the later package-added broadcast
            // can be matched back to this row by identityOf.
            String packageName = packageNameOf(identity, file);
            if (packageName != null) {
                values.put("package_name", packageName);
            }
            update(queue, identity, values);
            setStep(queue, identity, STATE_DOWNLOADED, 1f, total);
            StoreEventTracker.logDownloadReport(identity, "DOWNLOAD_COMPLETE", "downloaded");
            // The row stays at its install step until the package-added broadcast or a failed
            // silent install removes it.
            sendInstallIntent(queue, identity);
        } finally {
            connection.disconnect();
        }
    }

    /** A paid item the user has not paid for: the payment module's broadcast, from the item's details. */
    private void startPayment(ApplicationIdentity identity) {
        AppDataLoader loader = new AppDataLoader(this);
        final ApplicationDetails details = loader.findDetails(identity);
        // Only paid items go on. The paid check's callback broadcasts only on a false answer, so
        // null or true sends nothing.
        if (details != null && details.isPaid()) {
            new PaidStatusRunnable(loader, identity, new AppDataLoader.BooleanCallback() {
                @Override
                public void onPaidResult(Boolean paid) {
                    if (Boolean.FALSE.equals(paid)) {
                        // PRICE goes through Double.parseDouble, so the details' price must be
                        // plain numeric text.
                        sendBroadcast(new Intent(DownloadService.this, NotifyReceiver.class).putExtra("ITEMID", details.getItemId())
                                .putExtra("ITEMNAME", details.getItemName()).putExtra("PRICE", Double.parseDouble(details.getPrice()))
                                .putExtra("ITEMICON", details.getItemIconUrl()).putExtra("PACKAGE", details.getPackageName()));
                    }
                }
            }).run();
        }
    }

    private void sendInstallIntent(DownloadQueueStore queue, ApplicationIdentity identity) {
        File file = new File(new File(getFilesDir(), "downloads"), identity.getSource() + "-" + identity.getItemId() + ".apk");
        // A missing file removes the row as cancelled instead of sending an intent for nothing.
        if (!file.exists()) {
            remove(queue, identity, STATE_CANCELLED);
            return;
        }
        // Only system-queue downloads try the silent path; a false result falls through to the
        // install screen.
        if (queue == systemQueue && installSilently(identity, file)) {
            setStep(queue, identity, STATE_INSTALLING, 1f, file.length());
            return;
        }
        // The APK lies in private app storage, so it is shared through the FileProvider authority
        // packageName.fileprovider, with read permission granted on the intent.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // Step 8 is set before the install screen opens; installed() removes the row when the
        // package-added broadcast arrives.
        setStep(queue, identity, STATE_INSTALLING, 1f, file.length());
        startActivity(intent);
    }

    /**
     * The platform's hidden install call, looked up by reflection as uninstallPackage does for
     * deletePackage; false where the platform lacks it (as SDK 35 does).
     */
    private boolean installSilently(final ApplicationIdentity identity, File file) {
        try {
            PackageInstallHelper helper = new PackageInstallHelper(this);
            helper.installListener = new InstallCallback() {
                @Override
                public void onInstalled(String packageName, int returnCode) {
                    // 1 is INSTALL_SUCCEEDED, which the system's package-added broadcast ends; else the download is cancelled
                    if (returnCode != 1) {
                        send(event("cancel", identity));
                    }
                }
            };
            // installPackage is looked up on the package manager's runtime class with the (Uri,
            // observer, int, String) signature. The result comes back through the helper's
            // InstallObserver to installListener.
            helper.packageManager.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, Integer.TYPE, String.class)
                    .invoke(helper.packageManager, Uri.fromFile(file), helper.new InstallObserver(), 2, getPackageName());
            return true;
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
            // A missing method or a refused call gives false, so the caller falls back to the
            // install screen.
            return false;
        }
    }

    /** The system says the package is installed: its download is done. */
    private void installed(String packageName) {
        // A package whose name no queue row holds was not installed through this service and is
        // ignored.
        ApplicationIdentity identity = identityOf(packageName);
        if (identity != null) {
            InstalledPackageCache.recordInstalledPackage(this, packageName);
            StoreEventTracker.getInstance(this);
            StoreEventTracker.logInstallationReport(identity, "INSTALL_COMPLETE", "installed");
            DownloadQueueStore queue = queueOf(identity);
            // The installed APK is deleted, then the row is removed and -1 reported.
            new File(new File(getFilesDir(), "downloads"), identity.getSource() + "-" + identity.getItemId() + ".apk").delete();
            remove(queue, identity, STATE_NONE);
        }
    }

    private ApplicationIdentity identityOf(String packageName) {
        // The user queue is searched first.
        ApplicationIdentity identity = userQueue.getIdentityByPackage(packageName);
        return identity != null ? identity : systemQueue.getIdentityByPackage(packageName);
    }

    /** Where privileged: the silent uninstall; else the system's uninstall screen. */
    private void uninstall(final ApplicationIdentity identity) throws Exception {
        // With no file given, packageNameOf asks only the provider; with no package name there is
        // nothing to uninstall.
        String packageName = packageNameOf(identity, null);
        if (packageName == null) {
            return;
        }
        try {
            PackageInstallHelper helper = new PackageInstallHelper(this);
            helper.deleteListener = new DeleteCallback() {
                @Override
                public void onDeleted(String deletedPackage, int returnCode) {
                    // The package is forgotten and -1 reported whatever the return code.
                    InstalledPackageCache.forgetPackage(DownloadService.this, deletedPackage);
                    report(identity, STATE_NONE, 0f, 0L);
                }
            };
            helper.uninstallPackage(packageName);
        } catch (NoSuchMethodException | SecurityException | java.lang.reflect.InvocationTargetException e) {
            // When the silent delete is unavailable or refused, the system's uninstall screen is
            // opened for the package.
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /** From the downloaded file, else from the catalogue item the provider gives. */
    private String packageNameOf(ApplicationIdentity identity, File file) {
        if (file != null) {
            // getPackageArchiveInfo reads the name from the APK itself; null means the file could
            // not be parsed, and the provider is asked instead.
            PackageInfo info = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (info != null) {
                return info.packageName;
            }
        }
        // The item is addressed as itemsUri/source/itemId. Only the first row's package_name is
        // used, and a null or empty cursor gives null.
        Cursor cursor = getContentResolver().query(Uri.parse(ProviderUris.itemsUri + "/" + identity.getSource()
                + "/" + identity.getItemId()), new String[] { "package_name" }, null, null, null);
        String packageName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                packageName = cursor.getString(cursor.getColumnIndex("package_name"));
            }
            cursor.close();
        }
        return packageName;
    }

    private void setStep(DownloadQueueStore queue, ApplicationIdentity identity, int step, float progress, long total) {
        // The table is written before the report, so a listener that calls getDownloadState sees
        // the new step.
        queue.setQueueStep(identity, step);
        report(identity, step, progress, total);
    }

    private void update(DownloadQueueStore queue, ApplicationIdentity identity, ContentValues values) {
        getContentResolver().update(queue.uri, values, "item_id = ? AND source = ?",
                new String[] { identity.getItemId(), identity.getSource() });
    }

    private void remove(DownloadQueueStore queue, ApplicationIdentity identity, int state) {
        // Once the row is gone, getDownloadState returns -1, even when the reported state was 4.
        getContentResolver().delete(queue.uri, "item_id = ? AND source = ?",
                new String[] { identity.getItemId(), identity.getSource() });
        report(identity, state, 0f, 0L);
    }

    private void report(final ApplicationIdentity identity, final int state, final float progress, final long total) {
        // A null identity, such as for a removed package no queue knows, reports nothing.
        if (identity == null) {
            return;
        }
        // Posted to the main looper, so listeners run on the UI thread in the order the reports
        // were made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : downloadListeners) {
                    listener.onDownloadProgress(identity, state, progress, total);
                }
            }
        });
    }

    private static String key(ApplicationIdentity identity) {
        // The set needs a string key because ApplicationIdentity has no equals or hashCode; source
        // s and item 7 give s/7.
        return identity.getSource() + "/" + identity.getItemId();
    }
}
