// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Device signals sent along with an ad request. */
public class AdSignals {
}
