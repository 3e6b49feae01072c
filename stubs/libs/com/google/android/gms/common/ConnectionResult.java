// Stand-in for a Play services class (no registry serves Play services at the version this code
// was built on). Members the code calls only.
package com.google.android.gms.common;

import android.app.PendingIntent;

/** Outcome of connecting to a service: a status code (0 is success) and an optional resolution. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode) {
        this(statusCode, null);
    }

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
