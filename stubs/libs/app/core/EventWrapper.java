// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

public class EventWrapper implements ResultHolder {
    private final Event2 event;

    public EventWrapper(Event2 event) {
        this.event = event;
    }

    @Override
    public Event2 getEvent() {
        return event;
    }
}
