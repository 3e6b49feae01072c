/*
 * Re-exports the permission-denied dialog's title, message and button string ids as constants, in
 * a holder class that can't be instantiated.
 */
package app.core;

/**
 * Names of the shared dialog strings, in the app's resources.
 */
public final class CommonResources {

    private CommonResources() {
    }

    public static final class StringIds {
        public static final int permission_denied_title = R.string.permission_denied_title;
        public static final int permission_denied_message = R.string.permission_denied_message;
        public static final int permission_denied_button = R.string.permission_denied_button;

        private StringIds() {
        }
    }
}
