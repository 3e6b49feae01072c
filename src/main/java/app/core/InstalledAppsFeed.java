/*
 * getInstalledApps asks the inherited query path for everything under the fixed type and turns the
 * cursor into a list of details. On an empty cache, loadApps keys every installed package name
 * with source "indus" and keeps only what fetchDetails returns. It saves those details, caches
 * their keys through cachePackagesForDay and queries again, so paging and the filter level apply.
 * Installed packages that fetchDetails does not return appear neither in the cache nor in the
 * result.
 */
package app.core;

import android.content.Context;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.PackageDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's apps installed on the device ("device/apps", parameters null,null): the cached keys,
 * or on a miss the installed packages the store knows, found by asking for their details.
 */
public final class InstalledAppsFeed extends AppFeedLoader {
    private static final String TYPE = "device/apps";

    public final ArrayList<ApplicationDetails> getInstalledApps(Context context) {
        // Category and paid are the literal strings "null", start is "0" and limit is "-1". These
        // are the values loadApps caches under.
        return toList(queryApps(context, "null", "null", TYPE, "0", "-1", FilterLevels.DEFAULT_LEVEL));
    }

    @Override
    protected final ArrayList<AppKey> loadApps(Context context, String category, String paid, String type,
                                               String start, String limit, int filterLevel) {
        StoreDatabase db = StoreDatabase.instance;
        ArrayList<AppKey> appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        if (appKeys.size() == 0) {
            ArrayList<AppKey> installed = new ArrayList<>();
            for (PackageDetails details : InstalledPackages.loadPackageDetails(context)) {
                installed.add(new AppKey(details.packageName, "indus"));
            }
            List<ApplicationDetails> known = fetchDetails(context, installed);
            db.saveAllApplicationDetails(known);
            ArrayList<AppKey> keys = new ArrayList<>();
            for (ApplicationDetails details : known) {
                keys.add(new AppKey(details));
            }
            db.cachePackagesForDay(type, category, paid, keys);
            appKeys = db.queryCachedPackagesByFilterLevel(type, category, paid, start, limit, "1=1", filterLevel);
        }
        return appKeys;
    }
}
