/*
 * Groups two listener interfaces: one for a connection coming up or being suspended, one for a
 * failed attempt; the holder class cannot be instantiated.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** The listeners a service client tells about its connection. */
public final class GmsConnections {
    private GmsConnections() {
    }

    public interface ConnectedListener {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
