/*
 * DEFAULT_LEVEL and FREE_LEVEL are both 0, so lists that use either one filter alike. The featured
 * list uses 1.
 */
package app.core;

/**
 * The content filter levels the catalogue lists use when the server config sets none.
 */
public final class FilterLevels {

    public static final int DEFAULT_LEVEL = 0;
    public static final int FREE_LEVEL = 0;
    public static final int FEATURED_LEVEL = 1;

    private FilterLevels() {
    }
}
