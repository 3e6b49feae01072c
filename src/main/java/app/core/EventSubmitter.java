/*
 * Runnable that drains an EventClient's shared event queue by calling processQueue, which blocks
 * the calling thread until it is interrupted.
 */
package app.core;

import android.content.Context;

import com.zenreren.servicelib.ServiceClientUtil;

/**
 * This task polls for events in event queue, and processes all the events.
 */
public class EventSubmitter implements Runnable 
{
	private static final String TAG = EventSubmitter.class.getName();
	private Context context;
	private EventClient client;
	private boolean interrupted;
	
	public EventSubmitter(Context context, EventClient client)
	{
		ServiceClientUtil.requireContext(context, 
				ServiceClientUtil.buildKey(TAG, "EventSubmitter", "context"));
		ServiceClientUtil.requireValue(ServiceClientUtil.buildKey(TAG, 
				"EventSubmitter", "client"), client);
		this.context = context;
		this.client = client;
		this.interrupted = false;
	}
	
	@Override
	public void run() 
	{
		try 
		{
			client.processQueue();
		}
		catch (InterruptedException e) 
		{
			// An interrupt while processQueue waits on an empty queue lands here; the flag is
			// recorded and run returns.
			interrupted = true; 
			ServiceClientUtil.truncateTag(TAG);
		}
	}
}
