// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

/** Wraps any object (a view, a context, an adapter) as a WrappedObject and opens it again. */
public final class ObjectWrapper implements WrappedObject {
    private final Object wrapped;

    private ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static WrappedObject wrap(Object object) {
        return new ObjectWrapper(object);
    }

    /** Null stays null; a wrapper not made here cannot be opened. */
    public static Object unwrap(WrappedObject wrappedObject) {
        if (wrappedObject == null) {
            return null;
        }
        if (!(wrappedObject instanceof ObjectWrapper)) {
            throw new IllegalArgumentException("Unknown wrapper: " + wrappedObject.getClass().getName());
        }
        return ((ObjectWrapper) wrappedObject).wrapped;
    }
}
