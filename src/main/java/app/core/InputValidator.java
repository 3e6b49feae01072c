/*
 * Applies two argument checks, one for an over-long string and one for a null value, that either
 * throw or fall back depending on throwOnError. It separately offers a static lookup of an app's
 * details from the store API.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class InputValidator {

    public int maxEntries;

    public boolean throwOnError;

    /**
     * Leaves maxEntries and maxLength at 0 and throwOnError false.
     */
    public InputValidator() {

    }

    /**
     * Threshold on maximum string length.
     */
    private int maxLength;

    /**
     * Sets the fixed limits of 20 entries and 100 characters.
     */
    public InputValidator(boolean throwOnError) {
        this.maxEntries = 20;
        this.maxLength = 100;
        this.throwOnError = throwOnError;
    }

    /**
     * Truncates given string. Throws instead if throwOnError is set.
     * @param string string to check
     * @return string with max length.
     */
    public final String truncate(String string) {
        // With maxLength 100, a 150-character string either throws or comes back as its first 100
        // characters. A string of exactly 100 characters passes unchanged.
        if (string.length() > maxLength) {
            String errorMessage =
                    String.format(Locale.US, "String is too long, truncating to %d characters", maxLength);
            IllegalArgumentException exception = new IllegalArgumentException(errorMessage);
            if (throwOnError) {
                throw exception;
            }

            Logger.getLogger();
            return string.substring(0, maxLength);
        }
        return string;
    }

    public final boolean requireNotNull(Object object, String name) {
        // Returns true when the object was null and throwOnError is off, and false for a non-null
        // object. The message uses the given name, for example "item must not be null".
        if (object == null) {
            NullPointerException exception = new NullPointerException(name + " must not be null");
            if (throwOnError) {
                throw exception;
            }

            Logger.getLogger();
            return true;
        }
        return false;
    }

    public static ApplicationDetails fetchDetails(final Context context, String itemId) {
        ApplicationDetails details = null;
        String response;
        try {
            // Returns null if the request fails or the response lacks metadata.image_cdn. The item
            // id is appended to the URL path as given.
            response = Network.get(context, "https://api.store.example/apps/details/" + itemId, new ContentValues()).toString();
            JSONObject responseObject = new JSONObject(response);
            final String imageCdn = responseObject.getJSONObject("metadata").getString("image_cdn");
            details = new ApplicationDetails(responseObject, imageCdn);
        } catch (IOException | JSONException | Network.NoInternetException e) {
            e.printStackTrace();
        }
        return details;
    }

}
