/*
 * Interface for sending named events with a Bundle of parameters, with or without an origin.
 */
package app.core;

import android.os.Bundle;

public interface EventLogger {
	void logEvent(String event, Bundle parameters);
	void logEvent(String origin, String event, Bundle parameters);
}
