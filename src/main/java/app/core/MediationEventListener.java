/*
 * Callbacks that report mediation events and errors, keyed by adapter class name.
 */
package app.core;

public interface MediationEventListener {

    void onAdEvent(String adapterClassName);

    void onAdError(String adapterClassName, int errorCode);
}
