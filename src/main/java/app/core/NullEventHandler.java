package app.core;

import com.zenreren.servicelib.Event;

/**
 * An empty event handler that does nothing;
 * 
 */
public final class NullEventHandler implements EventHandler
{
    /**
     * Discards every event, including null, with no side effects.
     */
    @Override
    public final void handleEvent(Event event)
    {
    }
}
