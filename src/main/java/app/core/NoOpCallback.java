package app.core;

/**
 * Callback that adds no behaviour of its own.
 */
final class NoOpCallback implements Task.Callback {
}
