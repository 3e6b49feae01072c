package app.core;

import android.support.annotation.Keep;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@Keep
public class SafeHandler extends Handler {

    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Exceptions from message handling are reported instead of propagating out of the looper
        // thread.
        try {
            super.handleMessage(msg);
        } catch (Exception e) {
            ServiceRegistry.getStateSink().reportException(e, "AdMobHandler.handleMessage");
        }
    }
}
