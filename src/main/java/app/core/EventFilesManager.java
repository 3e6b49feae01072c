/*
 * Manages the files events are written to before sending, and fixes their size and count limits.
 * It asks the EventStore to roll a non-empty working file over under a name that embeds the
 * roll-over time. It can read that time back from a name and order such files oldest first.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.io.File;
import java.util.Comparator;
import java.util.UUID;

/**
 * Rolls the working events file over into the files to send, named with the time of the roll over,
 * and says how large a file may grow and how many unsent files are kept.
 */
public class EventFilesManager {
    static final int MAX_BYTE_SIZE_PER_FILE = 8000;
    static final int MAX_FILES_TO_KEEP = 100;
    private static final String ROLL_OVER_PREFIX = "sa_";
    private static final String ROLL_OVER_SUFFIX = ".tap";

    final Context context;
    final SessionEventSerializer serializer;
    final EventStore store;

    EventFilesManager(Context context, SessionEventSerializer serializer, EventStore store) {
        this.context = context;
        this.serializer = serializer;
        this.store = store;
    }

    int getMaxFileSize() {
        return MAX_BYTE_SIZE_PER_FILE;
    }

    int getMaxFilesToKeep() {
        return MAX_FILES_TO_KEEP;
    }

    /** False when the working file holds no events. */
    boolean rollFileOver() throws IOException {
        if (store.isWorkingFileEmpty()) {
            return false;
        }
        // The random UUID keeps names unique when two roll-overs fall in the same millisecond. The
        // time sits after the last underscore, where parseTimestamp looks for it.
        store.rollOver(ROLL_OVER_PREFIX + UUID.randomUUID() + "_" + System.currentTimeMillis() + ROLL_OVER_SUFFIX);
        return true;
    }

    /** The time in a rolled-over file's name; 0 when it has none. */
    static long parseTimestamp(String fileName) {
        // E.g. "sa_<uuid>_5000.tap" loses its suffix and yields 5000. A UUID's string form uses
        // hyphens, not underscores, so the last underscore is the one before the time.
        String name = fileName.endsWith(ROLL_OVER_SUFFIX) ? fileName.substring(0, fileName.length() - ROLL_OVER_SUFFIX.length()) : fileName;
        try {
            return Long.parseLong(name.substring(name.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            // A name whose last part isn't a number gets 0, so it sorts before every timed file.
            return 0L;
        }
    }

    static final class TimestampedFile {
        final File file;
        final long timestamp;

        TimestampedFile(File file, long timestamp) {
            this.file = file;
            this.timestamp = timestamp;
        }
    }

    /** Orders a files manager's rolled-over files oldest first. */
    static final class OldestFirst implements Comparator<EventFilesManager.TimestampedFile> {
        @Override
        public int compare(EventFilesManager.TimestampedFile a, EventFilesManager.TimestampedFile b) {
            return Long.compare(a.timestamp, b.timestamp);
        }
    }
}
