/*
 * Dispatches messages on the given looper as a plain Handler would, but catches any Exception
 * thrown while handling one and reports it to the state sink.
 */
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
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Services.getStateSink().reportException(e, "AdMobHandler.handleMessage");
        }
    }
}
