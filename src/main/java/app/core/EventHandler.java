package app.core;

import com.zenreren.servicelib.Event;

/**
 * Interface that provides logic for event processing.
 * 
 */
public interface EventHandler
{
    /**
     * Process the specified event.
     * @param event
     */
    public abstract void handleEvent(Event event);
}
