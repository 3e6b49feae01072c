package app.core;

/**
 * Listener interface that notifies clients on service state change.
 * 
 */
public interface ServiceStateListener 
{
	/**
	 * Called when the service has changed to connected state.
	 * @param service
	 */
	public void onServiceConnected (ZenrerenService service);
	
	/**
	 * Called when the service has changed to disconnected state.
	 */
	public void onServiceDisconnected ();
}
