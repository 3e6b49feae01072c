// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.common.api;

import android.support.v4.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;

/** Availability check failure: the connection result of every API that was checked. */
public class zzb extends Exception {
    private final ArrayMap<app.core.ApiKey<?>, ConnectionResult> results;

    public zzb(ArrayMap<app.core.ApiKey<?>, ConnectionResult> results) {
        super("Availability check failed");
        this.results = results;
    }

    public ConnectionResult getConnectionResult(app.core.ApiKey<?> key) {
        // An ApiKey that was not checked gives null in this stub, unlike Play services, which
        // throws an IllegalArgumentException.
        return results.get(key);
    }
}
