/*
 * Lets an implementer write only accept; the default send forwards to it, so both names give the
 * same result.
 */
package app.core;

import java.io.File;
import java.util.List;

/** The files sender under the name RateLimitGate implements: accept is its send. */
public interface FileBatchHandler extends FilesSender {
    boolean accept(List<File> files);

    @Override
    default boolean send(List<File> files) {
        return accept(files);
    }
}
