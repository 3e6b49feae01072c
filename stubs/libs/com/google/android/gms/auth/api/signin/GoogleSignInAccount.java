// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.auth.api.signin;

/** A signed-in account. */
public final class GoogleSignInAccount {
    public final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }
}
