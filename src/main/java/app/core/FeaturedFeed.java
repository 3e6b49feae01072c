/*
 * Picks the list type on each call from ConfigManager and passes it to the inherited query path.
 * loadApps handles only APTOIDE_FEATURED itself and sends every other type to the base loader. On
 * an empty cache it fetches the featured apps from ServiceStarter, saves each app's details and
 * caches the keys through cachePackagesForDay under type, category and paid.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import cm.aptoide.pt.aptoidesdk.entities.App;

import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.util.ArrayList;

/**
 * The featured apps: the store's "apps/featured" list, or the Aptoide catalogue's featured list
 * while the server configuration enables it ("aptoide/featured", kept like the store's lists).
 */
public final class FeaturedFeed extends AppFeedLoader {
    private static final String APTOIDE_FEATURED = "aptoide/featured";

    public final Cursor getFeaturedApps(Context context, String category, String paid, String start, String limit) {
        String type = ConfigManager.isAptoideFeaturedEnabled(context) ? APTOIDE_FEATURED : "apps/featured";
        return queryApps(context, category, paid, type, start, limit, FilterLevels.FEATURED_LEVEL);
    }

    @Override
    protected final ArrayList<AppKey> loadApps(Context context, String category, String paid, String type,
                                               String start, String limit, int filterLevel) {
        if (!APTOIDE_FEATURED.equals(type)) {
            return super.loadApps(context, category, paid, type, start, limit, filterLevel);
        }
        StoreDatabase db = StoreDatabase.instance;
        // The "1=1" condition adds no restriction beyond type, category, paid, paging and filter
        // level.
        ArrayList<AppKey> appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        if (appKeys.size() == 0) {
            ArrayList<AppKey> keys = new ArrayList<>();
            for (App app : ServiceStarter.featuredApps(context)) {
                ApplicationDetails details = new ApplicationDetails(app);
                db.saveApplicationDetails(details);
                keys.add(new AppKey(details));
            }
            db.cachePackagesForDay(type, category, paid, keys);
            // Querying again, instead of returning the fetched keys, applies start, limit and the
            // filter level to the fresh list just as on a cache hit.
            appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        }
        return appKeys;
    }
}
