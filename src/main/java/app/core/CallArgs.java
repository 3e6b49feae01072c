/*
 * Immutable holder for a pending action's three parts. The extras Bundle is stored as given, so
 * later changes to it show through.
 */
package app.core;

import android.os.Bundle;

/**
 * One stored pending action: the action (method), its notification id (arg) and its extras.
 */
public final class CallArgs {
    public final String method;
    public final String arg;
    public final Bundle extras;

    public CallArgs(String method, String arg, Bundle extras) {
        this.method = method;
        this.arg = arg;
        this.extras = extras;
    }
}
