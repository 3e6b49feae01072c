/*
 * Keeps two values in the private welcome_wizard preferences file: the enabled flag and a put-off
 * count. Every method opens the file through the application context, so every component reads and
 * writes the same file.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The welcome wizard's saved state: whether it is still to be shown (a start of the device turns it
 * on again, installing from it turns it off) and how many times the user put it off with "remind
 * later".
 */
public final class WelcomeWizardHelper {

    static final String PREFERENCES = "welcome_wizard";
    static final String ENABLED = "enabled";
    static final String REMIND_LATER_NUMBER = "remind_later_number";

    private WelcomeWizardHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The wizard is to be shown again. */
    public static void enableWelcomeWizard(Context context) {
        preferences(context).edit().putBoolean(ENABLED, true).apply();
    }

    /** The wizard has done its work: no more reminders. */
    public static void cancelWizardReminder(Context context) {
        preferences(context).edit().putBoolean(ENABLED, false).apply();
    }

    /** How many times the wizard was put off. */
    public static int getRemindLaterNumber(Context context) {
        return preferences(context).getInt(REMIND_LATER_NUMBER, 0);
    }

    /** The user put the wizard off once more. */
    public static void remindLater(Context context) {
        // Reading, adding one and writing are separate steps ending in apply. Two calls at the
        // same moment can both read 2 and both store 3; from 0, one call stores 1.
        preferences(context).edit().putInt(REMIND_LATER_NUMBER, getRemindLaterNumber(context) + 1).apply();
    }

    /**
     * Sets the count back to 0, the same value getRemindLaterNumber returns before any put-off was
     * stored.
     */
    public static void resetRemindLaterNumber(Context context) {
        preferences(context).edit().putInt(REMIND_LATER_NUMBER, 0).apply();
    }
}
