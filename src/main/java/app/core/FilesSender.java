/*
 * The one operation batches of event files pass through; false means the batch does not count as
 * sent.
 */
package app.core;

import java.io.File;
import java.util.List;

/** Sends a batch of event files; true when they went out. */
public interface FilesSender {
    boolean send(List<File> files);
}
