/*
 * Pairs the source Context with a package-visible logger field that starts null.
 */
package app.core;

import android.content.Context;

/** Holds the external logger once made from its source. */
final class ExternalLoggerProvider {
    final Context source;
    EventLogger logger;

    ExternalLoggerProvider(Context source) {
        this.source = source;
    }
}
