/*
 * Lets an object report the ApiKey, typed by its options, of its API.
 */
package app.core;

/** Something that belongs to an API and can name its key. */
public interface HasApiKey<O extends GoogleApi.Options> {
    ApiKey<O> getApiKey();
}
