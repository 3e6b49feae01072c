/*
 * Hand-written Binder interface for a logging service. The Stub side unpacks transaction 1 into a
 * logEvent call, and the Proxy side packs a logEvent call into that same transaction. Both sides
 * must therefore write and read the parcel in the same order: interface token, callback binder, a
 * 1/0 presence flag, then the event.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.clearcut.LogEventParcelable;

/** The clearcut logger service: takes log events (transaction 1, one-way). */
public interface ClearcutInterface extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.clearcut.internal.IClearcutLoggerService";

    void logEvent(LogRequest request, LogEventParcelable event) throws RemoteException;

    abstract class ClearcutStub extends Binder implements ClearcutInterface {
        public ClearcutStub() {
            // Registering the descriptor lets queryLocalInterface find this object when caller and
            // stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ClearcutInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In-process callers get the stub itself and skip parceling. Remote callers get a
            // Proxy over the binder.
            return local instanceof ClearcutInterface ? (ClearcutInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes fall back to Binder's default handling, which covers the standard system
            // transactions.
            if (code != 1) return super.onTransact(code, data, reply, flags);
            // Throws SecurityException when the parcel's interface token doesn't match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            LogRequest request = new LogRequest(data.readStrongBinder());
            LogEventParcelable event = data.readInt() != 0 ? LogEventParcelable.CREATOR.createFromParcel(data) : null;
            logEvent(request, event);
            return true;
        }

        static final class Proxy implements ClearcutInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void logEvent(LogRequest request, LogEventParcelable event) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(request != null ? request.callback : null);
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way: returns without waiting for the service, so no reply parcel is
                    // passed and nothing comes back.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
