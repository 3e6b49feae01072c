// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A content item. */
public abstract class BaseItem {
    /** One element of an item (an image or a text). */
    public abstract static class Element {
    }
}
