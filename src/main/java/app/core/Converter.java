/*
 * Generic one-way conversion whose implementations may throw any exception.
 */
package app.core;

/** Turns a source into a value. */
public interface Converter<T, S> {
    T convert(S source) throws Exception;
}
