/*
 * Single-method interface that every result type implements to expose its status.
 */
package app.core;

import com.google.android.gms.common.api.Status;

/** The result of an API call; every result carries a status. */
public interface Result {
    Status getStatus();
}
