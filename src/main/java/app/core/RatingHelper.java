/*
 * Two one-shot AsyncTasks, each running a content-provider call on a background thread with the
 * package name in the extras bundle. Each passes the "status" value of the answer to a callback
 * from onPostExecute on the main thread. An AsyncTask instance can run only once, so every rating
 * read or post needs a new task.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.core.StoreContract.ProviderUris;

/**
 * The details page's rating tasks: they read and post the user's rating of an app through the
 * provider's "getUserRating" and "rateApp" calls (RatingManager on the provider side) and hand the
 * answer to their callback on the main thread.
 */
public final class RatingHelper {

    private RatingHelper() {
    }

    public interface RatingCallback {
        void onRating(float rating);
    }

    public interface RateAppCallback {
        void onRateResult(boolean success);
    }

    /** Reads the user's rating of a package (0 when there is none). */
    public static final class RatingLoadTask extends AsyncTask<Void, Void, Float> {
        private final String packageName;
        private final Context context;
        private final RatingCallback callback;

        public RatingLoadTask(String packageName, Context context, RatingCallback callback) {
            this.packageName = packageName;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Float doInBackground(Void... params) {
            Bundle extras = new Bundle();
            extras.putString("packageName", packageName);
            Bundle bundle = context.getContentResolver().call(ProviderUris.itemsUri, "getUserRating", null, extras);
            // A null answer gives 0, and a bundle without a "status" float also gives 0, which is
            // Bundle's default.
            return bundle != null ? bundle.getFloat("status") : 0.0f;
        }

        @Override
        protected void onPostExecute(Float rating) {
            // Runs on the main thread; the callback must not be null.
            callback.onRating(rating);
        }
    }

    /** Posts the user's rating of a package; the callback hears whether the server took it. */
    public static final class RateAppTask extends AsyncTask<Void, Void, Boolean> {
        private final String packageName;
        private final float rating;
        private final Context context;
        private final RateAppCallback callback;

        public RateAppTask(String packageName, float rating, Context context, RateAppCallback callback) {
            this.packageName = packageName;
            this.rating = rating;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Bundle extras = new Bundle();
            extras.putString("packageName", packageName);
            // The rating is sent as a float under "rating", next to the package name.
            extras.putFloat("rating", rating);
            Bundle bundle = context.getContentResolver().call(ProviderUris.itemsUri, "rateApp", null, extras);
            // False for a null answer or a missing "status" key, so a lost call reads the same as
            // a rejected rating.
            return bundle != null && bundle.getBoolean("status");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            callback.onRateResult(success);
        }
    }
}
