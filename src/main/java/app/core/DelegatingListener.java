/*
 * Playback listener that ignores start, pause and resume and reacts only to the end of playback,
 * calling the delegate's onFinished on each onEnd.
 */
package app.core;

public final class DelegatingListener extends PlaybackEvents.Listener
{
    private final PlaybackHost.Callback delegate;
    
    public DelegatingListener(final PlaybackHost.Callback delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public final void onStart() {
    }
    
    @Override
    public final void onPause() {
    }
    
    @Override
    public final void onResume() {
    }
    
    @Override
    public final void onEnd() {
        this.delegate.onFinished();
    }
}
