package app.core;

import android.os.RemoteException;

/**
 * Accepts every setting call and ignores it; nothing is stored, forwarded or thrown.
 */
public class NoOpAdListener extends MobileAdsSettingManager.Stub
{
    @Override
    public void initialize() throws RemoteException {
    }
    
    @Override
    public void handleObject(final WrappedObject wrappedObject, final String s) throws RemoteException {
    }
    
    @Override
    public void setFlag(final boolean b) throws RemoteException {
    }
    
    @Override
    public void setLevel(final float n) throws RemoteException {
    }
    
    @Override
    public void setApplicationCode(final String s) throws RemoteException {
    }
}
