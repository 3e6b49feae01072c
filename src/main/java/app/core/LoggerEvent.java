/*
 * Package-private holder that pairs an event name with its parameter bundle; both fields are final
 * and stored as passed.
 */
package app.core;

import android.os.Bundle;

/** An event as the external logger takes it: a name and its parameters. */
final class LoggerEvent {
    final String name;
    final Bundle parameters;

    LoggerEvent(String name, Bundle parameters) {
        this.name = name;
        this.parameters = parameters;
    }
}
