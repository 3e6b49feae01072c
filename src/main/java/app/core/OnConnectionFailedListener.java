package app.core;

import com.google.android.gms.common.ConnectionResult;

/**
 * Extends the connection callbacks, so implementers receive those as well.
 */
public interface OnConnectionFailedListener extends GoogleApiClient.ConnectionCallbacks {
   /**
    * Called when connecting to an API failed.
    *
    * @param result the result of the failed connection.
    * @param api the API that could not be connected.
    */
   void onConnectionFailed(ConnectionResult result, GoogleApi<?> api, int clientConnectionState);
}
