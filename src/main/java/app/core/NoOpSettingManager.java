/*
 * Settings binder stub whose calls all return at once; no value passed in is kept.
 */
package app.core;

import android.os.RemoteException;

/**
 * Accepts every setting call and ignores it; nothing is stored, forwarded or thrown.
 */
public class NoOpSettingManager extends MobileAdsSettingManager.Stub
{
    @Override
    public void initialize() throws RemoteException {
    }
    
    @Override
    public void handleObject(final WrappedObject wrappedObject, final String name) throws RemoteException {
    }
    
    @Override
    public void setAppMuted(final boolean appMuted) throws RemoteException {
    }
    
    @Override
    public void setAppVolume(final float appVolume) throws RemoteException {
    }
    
    @Override
    public void setApplicationCode(final String applicationCode) throws RemoteException {
    }
}
