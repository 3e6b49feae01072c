// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Receives the results of calls to remote classes. */
public abstract class Callback {
    public abstract void onEvent(ResultEvent event);
}
