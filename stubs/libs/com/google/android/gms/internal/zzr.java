// Stand-in for a class of the HTTP library embedded in Play services (no registry serves it under
// these names). Members the code calls only.
package com.google.android.gms.internal;

/** A failed network request. */
public class zzr extends Exception {
    public zzr() {
    }

    public zzr(String message) {
        super(message);
    }

    public zzr(Throwable cause) {
        super(cause);
    }
}
