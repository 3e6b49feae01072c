/*
 * Asks the updates endpoint which installed packages have newer versions and returns the details
 * as rebuilt from the database. Each method posts the installed packages, passes the reply to
 * parseDetails and saves every parsed entry. It records their keys under the updates path with the
 * sync flag as a string, then clears the list and refills it from the matching database rows.
 * fetchUpdates drops packages without a name, sends sync=false and returns null on failure.
 * syncUpdates sends every package with sync=true. It returns an empty list when hasUpdatesChanged
 * reports no change; otherwise it first rewrites the updates_notified table.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.PackageDetails;
import com.zenreren.playstore.provider.network.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdatesLoader extends AppFeedLoader {
    /**
     * Cache key for cachePackagesBriefly. The request URLs spell out the same path directly.
     */
    private static String updatesPath = "device/apps/updates";

    public static ArrayList<ApplicationDetails> fetchUpdates(Context context) {
        List<PackageDetails> packages = InstalledPackages.loadPackageDetails(context);
        List<PackageDetails> validPackages = new ArrayList<>();
        for (PackageDetails packageDetail : packages) {
            // Packages without a name are dropped. JSONObject.put with a null value removes the
            // key, so such an entry would go out with no "package" field.
            if (packageDetail.packageName != null) {
                validPackages.add(packageDetail);
            }
        }
        ArrayList<ApplicationDetails> applications = new ArrayList<>();
        ArrayList<AppKey> appKeys = new ArrayList<>();
        for (PackageDetails packageDetail : validPackages) {
        }
        CrashLogger.sync();
        try {
            String response = Network.postJson(context, "https://api.market.example" + "/" + ("device/apps/updates" + "?sync=false"), buildUpdateRequest(validPackages)).toString();
            JSONObject jObject = new JSONObject(response);
            parseDetails(applications, jObject);

            for (ApplicationDetails application : applications) {
                if (StoreDatabase.instance == null) {
                    StoreDatabase.instance = new StoreDatabase(context);
                }
                StoreDatabase.instance.context = context;
                StoreDatabase.instance.saveApplicationDetails(application);
                appKeys.add(new AppKey(application));
            }
            // The list is cleared so that what is returned comes from stored rows, in the order
            // the cursor yields them.
            applications.clear();

            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase.instance.cachePackagesBriefly(updatesPath, "false", appKeys);

            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            // A null cursor leaves the list empty rather than failing.
            Cursor cursor = StoreDatabase.instance.queryItemsByPackages(appKeys);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    applications.add(new ApplicationDetails(cursor));
                }
                cursor.close();
            }

        } catch (Network.NoInternetException | IOException | JSONException e) {
            e.printStackTrace();
            // Null tells a failure apart from an empty list meaning no updates, so callers must
            // check for it.
            applications = null;
        }

        return applications;
    }

    public static ArrayList<ApplicationDetails> syncUpdates(Context context) {
        // Unlike fetchUpdates, packages with a null name are sent here too.
        ArrayList<PackageDetails> packageDetails = InstalledPackages.loadPackageDetails(context);
        ArrayList<ApplicationDetails> applications = new ArrayList<>();
        ArrayList<AppKey> appKeys = new ArrayList<>();
        try {
            String response = Network.postJson(context, "https://api.market.example" + "/" + ("device/apps/updates" + "?sync=true"), buildUpdateRequest(packageDetails)).toString();
            JSONObject jObject = new JSONObject(response);
            parseDetails(applications, jObject);

            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            // Captured once here and reused below for hasUpdatesChanged and the updates_notified
            // writes.
            StoreDatabase dbHelper = StoreDatabase.instance;
            for (ApplicationDetails application : applications) {
                dbHelper.saveApplicationDetails(application);
                appKeys.add(new AppKey(application));
            }
            applications.clear();
            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            StoreDatabase.instance.cachePackagesBriefly(updatesPath, "true", appKeys);

            if (StoreDatabase.instance == null) {
                StoreDatabase.instance = new StoreDatabase(context);
            }
            StoreDatabase.instance.context = context;
            Cursor cursor = StoreDatabase.instance.queryItemsByPackages(appKeys);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    applications.add(new ApplicationDetails(cursor));
                }
                cursor.close();
            }


            applications.size();
            CrashLogger.sync();
            // An unchanged set is returned as an empty list. A changed set empties
            // updates_notified before saveUpdatesNotified receives this list.
            if (!dbHelper.hasUpdatesChanged(applications)) {
                CrashLogger.sync();
                applications.clear();
            } else {
                CrashLogger.sync();
                dbHelper.database.delete("updates_notified", null, null);
                dbHelper.saveUpdatesNotified(applications);
            }
        } catch (Network.NoInternetException | IOException | JSONException e) {
            // On failure the list is returned as it stood at the throw (empty, parsed or partly
            // refilled), never null.
            e.printStackTrace();
        }

        return applications;
    }

    /**
     * Builds {"apps":[{"package","path","version"},...]} with one entry per package in order. An
     * empty input gives an empty array.
     */
    private static JSONObject buildUpdateRequest(List<PackageDetails> packageDetails) throws JSONException {
        JSONObject jObject = new JSONObject();
        JSONArray mArray = new JSONArray();
        for (PackageDetails details : packageDetails) {
            JSONObject obj = new JSONObject();
            obj.put("package", details.packageName);
            obj.put("path", details.path);
            obj.put("version", details.versionCode);
            mArray.put(obj);
        }
        jObject.put("apps", mArray);
        return jObject;
    }
}
