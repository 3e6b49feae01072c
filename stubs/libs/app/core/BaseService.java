package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's token listener service (not served by any registry at the version
 * this code was built on). When the push service tells the app that its token was refreshed (an
 * intent with {@link #ACTION_TOKEN_REFRESH}), this base calls {@link #clearDeviceToken()}.
 */
public abstract class BaseService extends Service {

    /** The action the push service sends on a token refresh. */
    public static final String ACTION_TOKEN_REFRESH = "com.google.android.gms.iid.InstanceID";

    public abstract void clearDeviceToken();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
            clearDeviceToken();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
