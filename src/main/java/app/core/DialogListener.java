package app.core;

/**
 * The listener an {@link AppUtils} instance is created with, for the dialogs it shows.
 */
public interface DialogListener {
}
