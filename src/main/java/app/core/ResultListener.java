/*
 * Callback that receives a remote class's success flag, error code, intent and result holder.
 */
package app.core;

import android.content.Intent;

public interface ResultListener {
    void onResult(String remoteClassName, boolean success, int errorCode, Intent data, ResultHolder resultHolder);
}
