// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

public class EventWrapper implements ResultHolder {
    private final ResultEvent event;

    public EventWrapper(ResultEvent event) {
        this.event = event;
    }

    @Override
    public ResultEvent getEvent() {
        return event;
    }
}
