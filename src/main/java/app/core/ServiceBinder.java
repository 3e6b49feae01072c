package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.zenreren.servicelib.ServiceClientUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for interacting with the main interface of the service.
 * 
 */
public class ServiceBinder
{
    public static final String TAG = ServiceBinder.class.getName();
    /**
     * Each binder has its own BinderConnection, so callbacks update that binder's service and
     * listeners.
     */
    public ServiceConnection connection;
    public Context context;

    private ZenrerenService service;
    private Intent intent;
    private boolean bound;

    public List<ServiceStateListener> listeners = 
	    new ArrayList<ServiceStateListener>();

    /**
     * Binds to service intent on creation of binder instance.
     * 
     * @param context
     * @param intent
     */
    public ServiceBinder(Context context, Intent intent)
    {
	ServiceClientUtil.requireContext(context, ServiceClientUtil
		.buildKey(TAG, "ServiceBinder", "context"));
	ServiceClientUtil.requireValue(
		ServiceClientUtil.buildKey(TAG, "ServiceBinder", "intent"),
		intent);
	this.context = context;
	this.intent = intent;
	// Binding starts here, and service stays null until onServiceConnected runs.
	this.bind();
    }
    
    /**
     * Bind to the service interface specified in the intent.
     */
    private synchronized void bind()
    {
	if (connection == null)
	{
	    connection = new BinderConnection();
	}			
	// The bound flag limits bindService to one call per instance. BIND_AUTO_CREATE starts the
	// service if it is not running.
	if (connection != null && !bound)
	{
	    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	    bound = true;
	}
	else
	{
	    ServiceClientUtil.truncateTag(TAG);
	}
    }

    /**
     * Unbind from the service; the owner calls this when its context is destroyed.
     */
    public synchronized void unbind()
    {
	if (bound)
	{
	    context.unbindService(connection);
	    bound = false;
	}
    }
    
    /**
     * Binds to specified service, and sets the instance.
     */
    final class BinderConnection implements ServiceConnection
    {
        private ServiceBinder owner = ServiceBinder.this;

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
	    ZenrerenService boundService;
	    if (service == null)
	    {
		boundService = null;
	    }
	    else
	    {
		// Use the local implementation if present, else a remote proxy
		IInterface localInterface = service.queryLocalInterface(
			"com.zenreren.servicelib.IZenrerenService");
		// In the same process, queryLocalInterface returns the stub itself, so calls skip
		// parcelling.
		boundService = localInterface != null
			&& localInterface instanceof ZenrerenService
			? (ZenrerenService) localInterface
			: new ZenrerenService.ZenrerenServiceStub.ZenrerenServiceProxy(
				service);
	    }
	    owner.service = boundService;
	    // Listeners are told only when a non-null service was obtained.
	    if (owner.service != null)
	    {
		// Notify listeners on service connection
		for (ServiceStateListener listener : owner.listeners)
		{
		    listener.onServiceConnected(owner.service);
		}
	    }
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
	    // The field is cleared before notifying, so listeners see the disconnected state.
	    owner.service = null;
	    // Notify listeners on service disconnection
	    for (ServiceStateListener listener : owner.listeners)
	    {
		listener.onServiceDisconnected();
	    }
	}
    };
}
