/*
 * Binder interface through which a remote service delivers sign-in results by calling one of its
 * five methods. Implementers extend Stub, which registers itself under DESCRIPTOR as a local
 * binder.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.AuthAccountResult;
import com.google.android.gms.signin.internal.SignInResponse;

/** Receives the results of a sign-in. */
public interface SignInCallbacks extends IInterface {
    /**
     * The interface token that identifies this binder interface. A binder answers
     * queryLocalInterface only for this exact string.
     */
    String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInCallbacks";

    void onAccountResult(Status status, GoogleSignInAccount account) throws RemoteException;

    void onStatusResult(Status status) throws RemoteException;

    void onStatusUpdate(Status status) throws RemoteException;

    void onAuthAccountResult(ConnectionResult result, AuthAccountResult authAccountResult) throws RemoteException;

    void onSignInResponse(SignInResponse response) throws RemoteException;

    abstract class Stub extends Binder implements SignInCallbacks {
        public Stub() {
            // Attaching the interface lets an in-process queryLocalInterface with DESCRIPTOR
            // return this object directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so asBinder returns this.
            return this;
        }
    }
}
