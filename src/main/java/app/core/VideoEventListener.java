/*
 * Listener for a video ad's playback failures and its end.
 */
package app.core;

public interface VideoEventListener {

    void onVideoFailed(int errorCode);

    void onVideoEnded();
}
