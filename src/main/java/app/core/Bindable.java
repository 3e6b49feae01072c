/*
 * Lets different views be filled through one bind call.
 */
package app.core;

/**
 * A view that can be filled from a BindData.
 */
public interface Bindable {
    void bind(BindData data);
}
