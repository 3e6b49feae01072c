package app.core;

import android.content.Context;

import com.zenreren.servicelib.Event;
import com.zenreren.servicelib.ServiceClientUtil;

/**
 * This task is responsible for adding events into service queue.
 */
public class EventAdder implements Runnable
{
	private static final String TAG = EventAdder.class.getName();
	private Context context;
	private Event event;
	private EventClient client;
	private boolean interrupted;
	
	/**
	 * Constructor
	 * @param context 
	 * @param event
	 * @param client
	 */
	public EventAdder(Context context, Event event, EventClient client)
	{
		// All three arguments are checked through ServiceClientUtil before they are stored.
		ServiceClientUtil.requireContext(context, 
				ServiceClientUtil.buildKey(TAG, "EventAdder", "context"));
		ServiceClientUtil.validateEvent(ServiceClientUtil.buildKey(
				TAG, "EventAdder", "event"), event);
		ServiceClientUtil.requireValue(ServiceClientUtil.buildKey(TAG, 
				"EventAdder", "client"), client);
		this.context = context;
		this.event = event;
		this.client = client;
		this.interrupted = false;
	}
	
	/**
	 * Enqueue the event associated with this task.
	 */
	@Override
	public void run() 
	{
		try 
		{
			// This takes the shared queue's monitor, and if 1000 events are already queued the
			// oldest ones are dropped.
			client.enqueue(event);
		}
		catch (InterruptedException e)
		{
			// On interruption the event is not queued; the field records it and the task ends.
			interrupted = true; 
			ServiceClientUtil.truncateTag(TAG);
		}
	}
}
