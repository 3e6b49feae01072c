/*
 * Re-exports the banner's string resource id as a constant, in a holder class that can't be
 * instantiated.
 */
package app.core;

/**
 * Names of the provider's strings, in the app's resources.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringIds {
        public static final int default_banner_text = R.string.default_banner_text;

        private StringIds() {
        }
    }
}
