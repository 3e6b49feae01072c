/*
 * Keeps download requests until the device is online, then starts them. enqueueSaveDownloadIntent
 * packs a request into an ACTION_SAVE intent, and onHandleIntent stores it through
 * NotificationStore as a CallArgs. attemptPendingDownloads sends ACTION_ATTEMPT. When the device
 * is online, the service loads the stored ACTION_START_DOWNLOAD entries, and startAll binds
 * DownloadService and starts each download. IntentService handles intents one at a time on its
 * worker thread, so the blocking wait in startAll stays off the main thread.
 */
package com.zenreren.playstore.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import app.core.CallArgs;
import app.core.NotificationStore;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.network.Network;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps START_DOWNLOAD intents (from pushes and ads) as pending actions until they can run, and
 * runs them: each pending download goes to DownloadService, and leaves the store once started.
 */
public class PendingDownloadIntentService extends IntentService {

    /**
     * The action under which stored download requests are loaded back on an attempt; only entries
     * kept under this action are replayed.
     */
    public static final String ACTION_START_DOWNLOAD = "com.zenreren.playstore.START_DOWNLOAD";
    static final String ACTION_SAVE = "com.zenreren.playstore.service.SAVE_DOWNLOAD_INTENT";
    static final String ACTION_ATTEMPT = "com.zenreren.playstore.service.ATTEMPT_PENDING_DOWNLOADS";

    public PendingDownloadIntentService() {
        super("PendingDownloadIntentService");
    }

    /** Saves one START_DOWNLOAD intent, keyed by its notification id. */
    public static void enqueueSaveDownloadIntent(Context context, String itemId, String appSource, String action,
            String source, String subSourceType, String autoOpen, String notificationId) {
        Bundle extras = new Bundle();
        extras.putString("itemId", itemId);
        extras.putString("appSource", appSource);
        extras.putString("source", source);
        extras.putString("subSourceType", subSourceType);
        extras.putString("autoOpen", autoOpen);
        // The action and notificationId travel as top-level extras. The download fields travel in
        // the nested "extras" bundle, which startAll reads back by the same keys.
        Intent intent = new Intent(context, PendingDownloadIntentService.class).setAction(ACTION_SAVE);
        intent.putExtra("pendingAction", action);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("extras", extras);
        context.startService(intent);
    }

    /** Starts the saved downloads, if the device is online. */
    public static void attemptPendingDownloads(Context context) {
        context.startService(new Intent(context, PendingDownloadIntentService.class).setAction(ACTION_ATTEMPT));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The framework can hand an IntentService a null intent; there is nothing to do then.
        if (intent == null) {
            return;
        }
        if (ACTION_SAVE.equals(intent.getAction())) {
            NotificationStore.saveNotification(this, new CallArgs(intent.getStringExtra("pendingAction"),
                    intent.getStringExtra("notificationId"), intent.getBundleExtra("extras")));
        } else if (ACTION_ATTEMPT.equals(intent.getAction()) && Network.isOnline(this)) {
            List<CallArgs> pending = NotificationStore.loadNotifications(this, ACTION_START_DOWNLOAD);
            // With nothing stored, DownloadService is never bound.
            if (!pending.isEmpty()) {
                startAll(pending);
            }
        }
    }

    private void startAll(List<CallArgs> pending) {
        final DownloadService[] service = new DownloadService[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((DownloadService.ServiceBinder) binder).getService();
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // onServiceConnected is delivered on the main thread while this method runs on the worker
        // thread, so waiting on the latch here does not block that callback.
        bindService(new Intent(this, DownloadService.class), connection, BIND_AUTO_CREATE);
        try {
            // If the binding is not made within 30 seconds, nothing starts and every entry stays
            // stored.
            if (connected.await(30, TimeUnit.SECONDS)) {
                for (CallArgs args : pending) {
                    ContentValues values = new ContentValues();
                    // auto_open is set only for the string "true" in any case; anything else, null
                    // included, leaves values empty.
                    if ("true".equalsIgnoreCase(args.extras.getString("autoOpen"))) {
                        values.put("auto_open", 1);
                    }
                    service[0].startDownload(new ApplicationIdentity(args.extras.getString("itemId"),
                            args.extras.getString("appSource")), values);
                    // An entry is deleted only after its download has started, so an exception
                    // from startDownload leaves that entry and every later one stored.
                    NotificationStore.deleteNotificationById(this, args.arg);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, so the interruption is still visible
            // to the caller.
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every path, including a timeout or an interrupt, so the binding made above
            // is always released.
            unbindService(connection);
        }
    }
}
