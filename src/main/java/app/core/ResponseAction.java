/*
 * Single-method callback that takes the response as an untyped Object.
 */
package app.core;

/**
 * An action run with one response object (PathParser runs the ads-response handling).
 */
public interface ResponseAction {
    void call(Object response);
}
