// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A named level (a reward type and its amount). */
public abstract class NameLevelPairBase {
    public abstract String getName();

    public abstract int getLevel();
}
