// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;

/** The answer to a sign-in request. */
public final class SignInResponse {
    public final ConnectionResult connectionResult;

    public SignInResponse(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }
}
