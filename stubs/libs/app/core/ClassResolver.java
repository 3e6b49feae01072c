// Stand-in for the hidden-check resolver that PhoneInfo calls to reach a class whose name is
// hidden in its arguments. It decodes nothing: every call hands back the same class, whose static
// ॱ(Context) answers FALSE, so PhoneInfo stops there and keeps its "ukwn" values. Only a test's
// own call to use(Class) hands it another class, one with a static ॱ(Context) returning Boolean.
package app.core;

import android.content.Context;

public final class ClassResolver {

    private static Class<?> handedIn;

    private ClassResolver() {
    }

    public static Object resolve(char key, int offset, int length) {
        return handedIn != null ? handedIn : Refusal.class;
    }

    /** For tests: the class every later call hands back (null: the refusing check again). */
    public static void use(Class<?> checkClass) {
        handedIn = checkClass;
    }

    /** The check handed back when none was handed in: it always refuses. */
    public static final class Refusal {
        public static Boolean ॱ(Context context) {
            return Boolean.FALSE;
        }
    }
}
