/*
 * Re-exports the unknown-sources dialog's layout id and two string ids as constants, grouped by
 * resource kind in holders that can't be instantiated.
 */
package app.core;

/**
 * Names of the unknown-sources dialog's layout and strings, in the app's resources.
 */
public final class DialogResources {

    private DialogResources() {
    }

    public static final class LayoutIds {
        public static final int permission_dialog = R.layout.permission_dialog;

        private LayoutIds() {
        }
    }

    public static final class StringIds {
        public static final int enable_unkwown_sources = R.string.enable_unkwown_sources;
        public static final int settings = R.string.settings;

        private StringIds() {
        }
    }
}
