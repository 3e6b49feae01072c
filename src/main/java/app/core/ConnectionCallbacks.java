/*
 * Two notifications marking when a bound service client becomes usable and when it stops being
 * usable.
 */
package app.core;

/** Told when a service client's binding comes up or goes away. */
public interface ConnectionCallbacks {
    void onServiceConnected();

    void onServiceDisconnected();
}
