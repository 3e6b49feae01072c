/*
 * Asks the download queue's content provider for one application's download link and hands it to a
 * listener. run looks up the application's download session and packs the identity, session id and
 * update flag into a Bundle. It then calls "getDownloadLink" at the store's URI and reports the
 * link on whatever thread runs the task.
 */
package app.core;

import android.os.Bundle;

import com.zenreren.playstore.provider.model.ApplicationIdentity;

public final class DownloadLinkTask implements Runnable {
    private DownloadQueueStore store;
    private ApplicationIdentity identity;
    private DownloadQueueStore.DownloadLinkListener listener;

    public DownloadLinkTask(DownloadQueueStore store, ApplicationIdentity identity, DownloadQueueStore.DownloadLinkListener listener) {
        this.store = store;
        this.identity = identity;
        this.listener = listener;
    }

    public final void run() {
        String downloadLink = null;
        // Runs before the static session lookup below, and its return value is discarded.
        DownloadSessionStore.getInstance(store.context);
        DownloadSessionStore.SessionRecord session = DownloadSessionStore.findSession(identity);

        Bundle extras = new Bundle();
        extras.putSerializable("applicationIdentity", identity);
        extras.putString("sessionId", session != null ? session.sessionId : null);
        // True only when a session exists and its install type is exactly "update".
        extras.putBoolean("isUpdate", (session != null && session.installType.equals("update")));

        Bundle result = store.context.getContentResolver().call(store.uri, "getDownloadLink", null, extras);
        if(result != null) {
            downloadLink = result.getString("downloadLink");
        }
        // Receives null when the provider returns no Bundle or the Bundle has no "downloadLink"
        // entry.
        listener.onLinkReceived(downloadLink);
    }
}
