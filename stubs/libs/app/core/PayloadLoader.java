// Stand-in for the hidden-check loader that AppDetailsActivity and EventWizardActivity call to
// reach a class whose name is hidden in its arguments. It decodes nothing: every call hands back
// the same checker class, whose instance method ˏ(Context) answers TRUE, so both callers stop
// there (the details page stays on its loading state, the event wizard shows nothing). Only a
// test's own call to use(Class) hands it another class, one with a public no-argument
// constructor and an instance method ˏ(Context) returning Boolean.
package app.core;

import android.content.Context;

public final class PayloadLoader {

    private static Class<?> handedIn;

    private PayloadLoader() {
    }

    public static Object invokeReflectiveChars(char key, int offset, int length) {
        return handedIn != null ? handedIn : Refusal.class;
    }

    /** For tests: the class every later call hands back (null: the refusing checker again). */
    public static void use(Class<?> checkerClass) {
        handedIn = checkerClass;
    }

    /** The checker handed back when none was handed in: it always refuses. */
    public static final class Refusal {
        public Boolean ˏ(Context context) {
            return Boolean.TRUE;
        }
    }
}
