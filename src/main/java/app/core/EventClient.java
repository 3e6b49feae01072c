/*
 * Carries events from callers to a service over two threads. handleEvent posts each event to the
 * looper thread from startHandlerThread, whose handler runs the Runnable from createTask there.
 * enqueue appends to a bounded queue shared by every instance, and processQueue, run on a worker
 * from startWorker, takes events one at a time and submits them to getService().
 * startHandlerThread must be called before handleEvent, or events are not posted.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenreren.servicelib.Event;
import com.zenreren.servicelib.ServiceClientUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * An abstract class implementing event logic for callers.
 * 
 */
public abstract class EventClient implements EventHandler
{
	protected final static String TAG = EventClient.class.getName();
	protected Context context;
	protected Thread workerThread;
	protected EventHandlerThread handlerThread;
	/**
	 * The queue is static, so all instances share it. Every access here holds the queue's own
	 * monitor, so a worker waiting on it wakes for an event enqueued through any instance.
	 */
	private static Queue<Event> eventQueue = new LinkedList<Event>();

	protected Context getContext () 
	{
	    ServiceClientUtil.truncateTag(TAG);
		ServiceClientUtil.truncateTag(TAG);
		return context;
	}

	/**
	 * Process all the events in events queue.
	 * @throws InterruptedException
	 */
	protected final void processQueue () throws InterruptedException 
	{
	    ServiceClientUtil.truncateTag(TAG);
		// Runs until the current thread is interrupted; an interrupt while blocked in wait
		// surfaces as InterruptedException and leaves the method instead.
		while (!Thread.currentThread().isInterrupted())
		{
			Event event;
			synchronized (eventQueue) 
			{
				// wait releases the queue monitor so enqueue can add; the while loop rechecks
				// emptiness after every wakeup.
				while (eventQueue.isEmpty ())
				{
					eventQueue.wait ();
				}
				event = eventQueue.peek ();
				eventQueue.remove ();
				eventQueue.notifyAll ();
			}
			// The service call runs after the monitor is released, so enqueue is not held up by a
			// slow submit; any exception is printed and the loop moves on.
			try
			{
				if (event != null)
				{
					getService().submitEvent(event);
				}
				else
				{
				    ServiceClientUtil.truncateTag(TAG);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		ServiceClientUtil.truncateTag(TAG);
	}

	/**
	 * Serially enqueue events for processing.
	 * 
	 * @param event
	 *            Event to be added for processing.
	 * @throws InterruptedException
	 */
	protected final void enqueue (Event event)
			throws InterruptedException 
	{
		ServiceClientUtil.truncateTag(TAG);
		synchronized (eventQueue)
		{
			// Drop the oldest events while the queue holds 1000 or more
			while (eventQueue != null && eventQueue.size () >= 1000)
			{
				// With exactly 1000 queued, one head entry is removed and the add below brings the
				// size back to 1000.
				eventQueue.remove ();
			}
			System.gc ();
			eventQueue.add (event);
			eventQueue.notify ();
		}
		ServiceClientUtil.truncateTag(TAG);
	}

	/**
	 * Create and start a new worker thread associated with this event client.
	 */
	protected final void startWorker () 
	{
	    ServiceClientUtil.truncateTag(TAG);
		// Each call starts a new thread running a fresh createWorker Runnable and overwrites
		// workerThread.
		workerThread = new Thread (createWorker ());
		workerThread.start ();
		ServiceClientUtil.truncateTag(TAG);
	}
	
	public abstract ZenrerenService getService();

	public abstract Runnable createWorker ();

	public abstract boolean isReady ();

	public abstract Runnable createTask (Event event);

	/**
	 * Adds an event to event queue.
	 * 
	 * @param event
	 *            Event to be added.
	 */
	@Override
	public final void handleEvent (Event event)
	{
	    ServiceClientUtil.truncateTag(TAG);
		ServiceClientUtil.validateEvent(
			ServiceClientUtil.buildKey(TAG, "AddEvent", "event"), event);
		// With no handler thread the event is validated but not posted; once the thread exists,
		// getHandler blocks until its handler is published.
		if (handlerThread == null || handlerThread.getHandler() == null) 
		{
		    ServiceClientUtil.truncateTag(TAG);
		}
		else
		{
		    Message handlerMsg = handlerThread.getHandler().obtainMessage();
		    Bundle data = new Bundle();
		    data.putParcelable("event", event);
		    handlerMsg.setData(data);
		    handlerThread.getHandler().sendMessage(handlerMsg);
		}
		this.isReady();
		ServiceClientUtil.truncateTag(TAG);
	}
	
	/**
	 * Looper thread whose Handler is created on the thread itself and handed to other threads
	 * through the volatile field, guarded by this object's monitor.
	 */
	public class EventHandlerThread extends Thread 
	{
		public volatile Handler handler;
	    
	    public final String tag = 
	    		EventHandlerThread.class.getName();
	    
	    public final Handler getHandler() 
	    {
	        ServiceClientUtil.truncateTag(tag);
	        if (handler == null) 
	        {
	            synchronized (this) 
	            {
	                if (handler == null) 
	                {
	                    try 
	                    {
	                        ServiceClientUtil.truncateTag(tag);
		                Thread.currentThread().getId();
	                        // Blocks until run calls notifyAll after setting handler; if
	                        // interrupted, the method returns whatever handler holds, which may be
	                        // null.
	                        wait();
	                        ServiceClientUtil.truncateTag(tag);
		                Thread.currentThread().getId();
	                    } 
	                    catch (InterruptedException e) 
	                    {
	                        ServiceClientUtil.truncateTag(tag);
	                        currentThread().getId();
	                    }
	                    catch (Exception e) 
	                    {
	                        ServiceClientUtil.truncateTag(tag);
	                        currentThread().getId();
	                    }
	                }
	            }
	        }
	        ServiceClientUtil.truncateTag(tag);
				return handler;
	    }
	    
	    @Override
	    public void run() 
	    {
		ServiceClientUtil.truncateTag(tag);
	        // The no-argument Handler below binds to this thread's Looper, so prepare must come
	        // first.
	        Looper.prepare();
	        
	        Handler newHandler =  new Handler() 
	    	{
		    @Override
		    public final void handleMessage(Message msg) {
			Bundle data = msg.getData();
			Event event = (Event) data.getParcelable("event");
			// The task runs synchronously on this thread, so posted events are handled one at a
			// time in posting order.
			createTask(event).run();
		    }};
	        
	        ServiceClientUtil.truncateTag(tag);
	        synchronized (this) 
	        {
	            handler = newHandler;
	            notifyAll();
	        }
	        ServiceClientUtil.truncateTag(tag);
	        Looper.loop();
	        ServiceClientUtil.truncateTag(tag);
	    }
	}
	/**
	 * Starts event handler thread.
	 */
	public final void startHandlerThread() 
	{
		ServiceClientUtil.truncateTag(TAG);
		// Only the first call starts a thread; later calls keep the existing one.
		if (handlerThread == null) 
		{
			handlerThread = new EventHandlerThread();
			handlerThread.start();
		}
		ServiceClientUtil.truncateTag(TAG);
	}
}
