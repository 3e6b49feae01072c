// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** The settings of a native ad manager; a renderer given one renders native ads. */
public class AdSettings implements AdManager {
}
