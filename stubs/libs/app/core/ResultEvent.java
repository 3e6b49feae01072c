// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.content.Intent;

/** The result of a call to a remote class: whether it succeeded, its error code and data. */
public class ResultEvent {
    public final String remoteClassName;
    public final boolean success;
    public final int errorCode;
    public final Intent data;

    public ResultEvent(String remoteClassName, boolean success, int errorCode, Intent data) {
        this.remoteClassName = remoteClassName;
        this.success = success;
        this.errorCode = errorCode;
        this.data = data;
    }
}
