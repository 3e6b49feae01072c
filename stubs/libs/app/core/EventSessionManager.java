package app.core;

/**
 * Stand-in for the Answers SDK's analytics manager (the member its callers use): its events handler.
 */
public class EventSessionManager {
    public final EventQueueHandler eventsHandler = new EventQueueHandler();
}
