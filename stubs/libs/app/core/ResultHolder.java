// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Holds the event a result was reported from. */
public interface ResultHolder {
    ResultEvent getEvent();
}
