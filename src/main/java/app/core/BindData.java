package app.core;

/**
 * What a Bindable view is filled from.
 */
public class BindData {
}
