/*
 * Sets up the shared event-file handling for session analytics. Events are written through
 * SessionEventSerializer into an EventStore under the files directory's "answers" folder, whose
 * finished files go to answers/session_analytics_to_send. The size and count limits come from the
 * analytics settings once they are assigned, and from the parent's defaults until then.
 */
package app.core;

import android.content.Context;

import java.io.File;

/**
 * The session events' files under the app's files directory; the analytics settings, once set,
 * give the file size and the number of unsent files kept.
 */
public final class SessionEventFilesManager extends EventFilesManager {
    /**
     * Not final and package-private: it is assigned from outside after construction. While it is
     * null the parent's limits apply.
     */
    AnalyticsSettings settings;

    public SessionEventFilesManager(Context context) {
        super(context, new SessionEventSerializer(), new EventStore(new File(context.getFilesDir(), "answers"),
                "session_analytics.tap", new File(context.getFilesDir(), "answers/session_analytics_to_send")));
    }

    @Override
    int getMaxFileSize() {
        // The field is read on every call, so settings assigned later take effect on the next call
        // without a new manager.
        return settings != null ? settings.maxByteSizePerFile : super.getMaxFileSize();
    }

    @Override
    int getMaxFilesToKeep() {
        return settings != null ? settings.maxPendingSendFileCount : super.getMaxFilesToKeep();
    }
}
