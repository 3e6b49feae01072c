/*
 * Implements the five sign-in binder callbacks with empty bodies. An instance can therefore be
 * passed wherever a SignInCallbacks is required, and every status, account, auth result or sign-in
 * response it receives is dropped without being answered.
 */
package app.core;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.AuthAccountResult;
import com.google.android.gms.signin.internal.SignInResponse;

public class NoOpSignInCallback extends SignInCallbacks.Stub {

	@Override
	public void onAccountResult(Status status, GoogleSignInAccount account) throws RemoteException {
	}

	@Override
	public void onStatusResult(Status status) throws RemoteException {
	}

	@Override
	public void onStatusUpdate(Status status) throws RemoteException {
	}

	@Override
	public void onAuthAccountResult(ConnectionResult result, AuthAccountResult authAccountResult) throws RemoteException {
	}

	@Override
	public void onSignInResponse(SignInResponse response) throws RemoteException {
	}
}
