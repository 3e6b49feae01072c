// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

public final class PlaybackEvents {
    private PlaybackEvents() {
    }

    /** Told of a video's playback lifecycle. */
    public abstract static class Listener {
        public abstract void onStart();

        public abstract void onPause();

        public abstract void onResume();

        public abstract void onEnd();
    }
}
