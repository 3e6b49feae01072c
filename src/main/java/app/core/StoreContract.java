/*
 * Constant URIs for the store's content provider, each built from one authority by the private
 * path helper, so a new table needs only one path string matching the provider. Callers hand these
 * URIs to the content resolver, and Settings only aliases one of them.
 */
package app.core;

import android.net.Uri;

/**
 * The URI contract of the store's content provider
 * (com.zenreren.playstore.provider.SyncManagerProvider): one URI per path of its UriMatcher.
 * The "...IdUri" URIs end with a slash, so that an id (or "source/id" for items) can be
 * appended to them; as they are, they reach the whole table.
 */
public final class StoreContract {

    /**
     * Every URI below is built on this authority, so it has to match the provider's declared
     * authority for queries to reach it.
     */
    public static final String AUTHORITY = "com.zenreren.playstore.provider";

    private StoreContract() {
    }

    public static class ProviderUris {

        private static Uri path(String path) {
            return Uri.parse("content://" + AUTHORITY + "/" + path);
        }

        /**
         * path is a static method and AUTHORITY a compile-time constant, so these fields can be
         * built in any order.
         */
        public static final Uri registrationUri = path("registration");
        public static final Uri categoriesUri = path("categories");
        public static final Uri categoryIdUri = path("categories/");
        public static final Uri cachedPackagesUri = path("cached_packages");
        public static final Uri itemsUri = path("items");
        public static final Uri itemIdUri = path("items/");
        public static final Uri itemsDetailsUri = path("items_details");
        public static final Uri itemDetailsIdUri = path("items_details/");
        public static final Uri featuredApplicationsUri = path("featured_applications");
        public static final Uri topFreeApplicationsUri = path("top_free_applications");
        public static final Uri recentApplicationsUri = path("recent_applications");
        public static final Uri recommendedApplicationsUri = path("recommended_applications");
        public static final Uri bestApplicationsUri = path("best_applications");
        public static final Uri bannerApplicationsUri = path("banner_applications");
        public static final Uri categorizedRecommendedApplicationsUri = path("categorized_recommended_applications");
        public static final Uri welcomeApplicationsUri = path("welcome_applications");
        public static final Uri similarApplicationsUri = path("similar_applications");
        public static final Uri likedApplicationsUri = path("liked_applications");
        public static final Uri siblingApplicationsUri = path("sibling_applications");
        public static final Uri promotionalApplicationsUri = path("promotional_applications");
        /**
         * This path has no underscores, unlike the others. It is matched exactly as written.
         */
        public static final Uri downloadedItemsJoinedUri = path("downloadeditemsjoined");
        public static final Uri userDownloadsUri = path("user_downloads");
        public static final Uri systemDownloadsUri = path("system_downloads");
        public static final Uri previewMediaUri = path("preview_media");
        public static final Uri previewMediaIdUri = path("preview_media/");
        public static final Uri updatesNotifiedUri = path("updates_notified");
        public static final Uri downloadSessionUri = path("download_session");
        public static final Uri installedPackagesUri = path("installed_packages");
        public static final Uri signalsUri = path("signals");
        public static final Uri configurationUri = path("configuration");
        public static final Uri pendingActionsUri = path("pending_actions");

        /** The URIs the settings calls (filter levels and the like) go to. */
        public static class Settings {
            /**
             * An alias, not its own path: filter and settings queries reach the configuration URI.
             */
            public static final Uri filterUri = configurationUri;
        }
    }
}
