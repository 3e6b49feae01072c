// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A wrapped object handed across the SDK's binder interfaces; ObjectWrapper makes and opens one. */
public interface WrappedObject {
}
