/*
 * Options implementation that adds no fields or methods of its own.
 */
package app.core;

public class NoApiOptions implements GoogleApi.ApiOptions { }
