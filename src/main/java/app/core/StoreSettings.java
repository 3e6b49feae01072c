/*
 * Holds one public, mutable static level that any code can read or overwrite at runtime.
 */
package app.core;

/**
 * Store-wide list settings: the content filter level the list tasks send with their queries.
 */
public final class StoreSettings {

    /** The filter level the ranked, similar, category, welcome and search lists send. */
    public static int filterLevel = FilterLevels.DEFAULT_LEVEL;

    /**
     * Private so the class is never instantiated.
     */
    private StoreSettings() {
    }
}
