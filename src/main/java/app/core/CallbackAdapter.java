package app.core;

import android.support.annotation.Keep;

/**
 * Adapts an AdEventCallback.Stub to an EventTarget: every onEvent call is passed on to the
 * target's handleEvent.
 */
@Keep
public final class CallbackAdapter extends AdEventCallback.Stub
{
    private final EventTarget target;
    
    public CallbackAdapter(final EventTarget target) {
        this.target = target;
    }
    
    @Override
    public final void onEvent() {
        this.target.handleEvent();
    }
}
