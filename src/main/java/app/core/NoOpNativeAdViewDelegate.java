/*
 * Binder stub that answers every native ad view call without effect: stores and releases do
 * nothing, and lookups find nothing.
 */
package app.core;

import android.os.RemoteException;

/**
 * Ignores every call, and getObject always returns null whatever the key.
 */
public class NoOpNativeAdViewDelegate extends NativeAdViewDelegate.Stub
{
    @Override
    public WrappedObject getObject(final String name) throws RemoteException {
        return null;
    }
    
    @Override
    public void release() throws RemoteException {
    }
    
    @Override
    public void putObject(final String name, final WrappedObject wrappedObject) throws RemoteException {
    }
    
    @Override
    public void setObject(final WrappedObject wrappedObject) throws RemoteException {
    }
}
