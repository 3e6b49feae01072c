// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** A boolean SDK setting: the system property "ads.flag.KEY" when set, else its default. */
public final class Flag {
    private final String key;
    private final boolean defaultValue;

    Flag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public Boolean get() {
        String value = System.getProperty("ads.flag." + key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
