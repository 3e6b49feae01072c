/*
 * Gets a native ad view delegate from a remote creator that the base class is constructed to find
 * by implementation class name. The context and both layouts are wrapped with ObjectWrapper. They
 * are passed with a fixed integer to the creator from getRemoteCreatorInstance, and the returned
 * binder is turned into a delegate. The getRemoteCreator override turns a raw binder into the
 * typed creator interface through toDelegateCreator.
 */
package app.core;

import android.support.annotation.Keep;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.zzg;

@Keep
public class NativeAdViewDelegateCreator extends zzg {
  public NativeAdViewDelegateCreator() {
    super("com.google.android.gms.ads.NativeAdViewDelegateCreatorImpl");
  }

  public NativeAdViewDelegate createNativeAdViewDelegate(Context context, FrameLayout firstLayout, FrameLayout secondLayout) {
    // Stays null if the creator lookup or the remote call fails. Both failure types are logged and
    // swallowed, so callers must handle a null result.
    NativeAdViewDelegate delegate = null;

    try {
      WrappedObject wrappedContext = ObjectWrapper.wrap(context);
      WrappedObject wrappedFirstLayout = ObjectWrapper.wrap(firstLayout);
      WrappedObject wrappedSecondLayout = ObjectWrapper.wrap(secondLayout);
      NativeAdViewDelegateCreatorBinder remoteCreator = (NativeAdViewDelegateCreatorBinder)this.getRemoteCreatorInstance(context);
      IBinder delegateBinder = remoteCreator.newNativeAdViewDelegate(wrappedContext, wrappedFirstLayout, wrappedSecondLayout, 9877000);
      delegate = NativeAdViewDelegate.FACTORY.fromBinder(delegateBinder);
    } catch (RemoteException e) {
      DebugLogger.log("Could not create remote NativeAdViewDelegate.", e);
    } catch (zza e) {
      DebugLogger.log("Could not create remote NativeAdViewDelegate.", e);
    }

    return delegate;
  }

  protected NativeAdViewDelegateCreatorBinder toDelegateCreator(IBinder binder) {
    return NativeAdViewDelegateCreatorBinder.BINDER.asInterface(binder);
  }

  @Override
  protected Object getRemoteCreator(IBinder binder) {
    return this.toDelegateCreator(binder);
  }
}
