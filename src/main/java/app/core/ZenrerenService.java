/*
 * Defines a two-call Binder contract and both of its ends. The abstract stub runs in the service:
 * onTransact checks the interface token, unpacks arguments by transaction code, calls the
 * implementation and writes the reply. The proxy runs in the client: each call writes the token
 * and arguments, transacts, rethrows any remote exception and reads the string result. Both ends
 * must agree on the descriptor, the codes and the argument order.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zenreren.servicelib.Event;

/**
 * Binder interface of the "com.zenreren.servicelib.IZenrerenService" service.
 * 
 */
public interface ZenrerenService extends IInterface
{
    /**
     * Sends a request string to the service and returns the result.
     * 
     * @param url
     * @return Response from the service.
     * @throws RemoteException
     */
    public String sendRequest(String url) throws RemoteException;

    /**
     * Submits an event to the service.
     * 
     * @param event
     * @throws RemoteException
     * @return status.
     */
    public String submitEvent(Event event) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class ZenrerenServiceStub extends Binder
	    implements ZenrerenService
    {
	private static final String DESCRIPTOR =
		"com.zenreren.servicelib.IZenrerenService";
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION; stub and proxy use these same constants.
	 */
	static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_submitEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);

	/**
	 * Construct the stub and attach it to the interface.
	 */
	public ZenrerenServiceStub()
	{
	    // Lets queryLocalInterface with this descriptor return the stub itself in the same
	    // process, which ServiceBinder uses to skip the proxy.
	    this.attachInterface(this, DESCRIPTOR);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
	    switch (code)
	    {
	    case INTERFACE_TRANSACTION:
		reply.writeString(DESCRIPTOR);
		return true;
	    case TRANSACTION_sendRequest:
	    {
		// Throws if the token written by the caller differs from DESCRIPTOR.
		data.enforceInterface(DESCRIPTOR);
		String request;
		request = data.readString();
		String _result = this.sendRequest(request);
		reply.writeNoException();
		reply.writeString(_result);
		return true;
	    }
	    case TRANSACTION_submitEvent:
	    {
		data.enforceInterface(DESCRIPTOR);
		Event event;
		// A leading int marks whether an Event parcel follows: 1 for present, 0 for null, as the
		// proxy's submitEvent writes it.
		if (0 != data.readInt()) 
		{
		    event = Event.CREATOR.createFromParcel(data);
		} 
		else 
		{
		    event = null;
		}
		String _result = this.submitEvent(event);
		reply.writeNoException();
		reply.writeString(_result);
		return true;
	    }
	    }
	    // Codes not handled above fall to Binder's default handling.
	    return super.onTransact(code, data, reply, flags);
	}

	/**
	 * Proxy class for use on the client-side.
	 * 
	 */
	public static final class ZenrerenServiceProxy
		implements ZenrerenService
	{
	    private IBinder remote;

	    public ZenrerenServiceProxy(IBinder remote)
	    {
		this.remote = remote;
	    }

	    @Override
	    public final IBinder asBinder()
	    {
		return remote;
	    }

	    /**
	     * sendRequest(String) server method.
	     */
	    @Override
	    public final String sendRequest(String url) throws RemoteException
	    {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try
		{
		    _data.writeInterfaceToken(DESCRIPTOR);
		    _data.writeString(url);
		    remote.transact(
			    ZenrerenServiceStub.TRANSACTION_sendRequest, _data,
			    _reply, 0);
		    // Rethrows an exception written by the remote side before the result is read.
		    _reply.readException();
		    _result = _reply.readString();
		}
		finally
		{
		    // Both parcels go back to the pool even when transact throws.
		    _reply.recycle();
		    _data.recycle();
		}
		return _result;
	    }

	    /**
	     * submitEvent(Event) server method.
	     */
	    @Override
	    public final String submitEvent(Event event) throws RemoteException
	    {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		String _result;
		try
		{
		    _data.writeInterfaceToken(DESCRIPTOR);
		    if (event != null)
		    {
			_data.writeInt(1);
			event.writeToParcel(_data, 0);
		    }
		    else
		    {
			_data.writeInt(0);
		    }
		    remote.transact(
			    ZenrerenServiceStub.TRANSACTION_submitEvent, _data,
			    _reply, 0);
		    _reply.readException();
		    _result = _reply.readString();
		}
		finally
		{
		    _reply.recycle();
		    _data.recycle();
		}
		return _result;
	    }
	}
    }
}
