package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's message listener service (not served by any registry at the
 * version this code was built on). The push service delivers a message to the app as an intent
 * with {@link #ACTION_RECEIVE} whose extras are the message's data; this base hands those extras
 * to {@link #onMessageReceived(Bundle)}.
 */
public abstract class BaseMessageService extends Service {

    /** The action the push service delivers a message with. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public abstract void onMessageReceived(Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            onMessageReceived(data != null ? data : new Bundle());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
