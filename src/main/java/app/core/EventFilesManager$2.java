package app.core;

import java.util.Comparator;

/** Orders a files manager's rolled-over files oldest first. */
final class EventFilesManager$2 implements Comparator<EventFilesManager.TimestampedFile> {
    EventFilesManager$2(EventFilesManager manager) {
    }

    @Override
    public int compare(EventFilesManager.TimestampedFile a, EventFilesManager.TimestampedFile b) {
        return Long.compare(a.timestamp, b.timestamp);
    }
}
