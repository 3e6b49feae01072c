/*
 * Keeps a process-wide map from package name to installed version code, mirroring the
 * installed-packages content provider. The map loads lazily from the provider on first read.
 * recordInstalledPackage and forgetPackage update the provider and the map together. A refresh
 * asks the provider to rebuild its list, and RefreshTask then replaces the map from a background
 * thread.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.core.StoreContract.ProviderUris;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.PackageDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class InstalledPackageCache {

	/**
	 * RefreshTask writes this from a worker thread as well as the methods here.
	 * getInstalledVersions returns this object itself, so callers see later changes to it.
	 */
	static HashMap<String, Integer> installedVersions = new HashMap<String, Integer>();

	public static HashMap<String, Integer> getInstalledVersions(Context context) {
		// An empty map counts as not loaded, so if the provider lists no packages, every call
		// queries it again.
		if (installedVersions.size() == 0) {
			installedVersions = loadInstalledPackages(context);
		}

		return installedVersions;
	}

    public static void recordInstalledPackage(Context context, String packageName) {

        // A blank or whitespace-only name is ignored, and a null name throws at trim.
        if(packageName.trim().equals("")) {
            return;
        }
        // Both lookups fall back to -1 and false when the package is not installed. Those
        // fallbacks are still sent to the provider and cached.
        int installedVersionCode = getVersionCode(context, packageName);
        boolean isSystem = isSystemPackage(context, packageName);

        Bundle extras = new Bundle();
        extras.putString("packageName", packageName);
        extras.putInt("version", installedVersionCode);
        extras.putBoolean("isSystem", isSystem);
		// The source comes from this package's row in the user downloads queue. A package not in
		// the queue sends a null source.
		ApplicationIdentity identity = DownloadQueueStore.forDownloads(context).getIdentityByPackage(packageName);
        extras.putString("app_source", identity != null ? identity.getSource() : null);

        context.getContentResolver().call(ProviderUris.installedPackagesUri, "addOrModifyInstalledPackage", null, extras);

		installedVersions.put(packageName, installedVersionCode);
    }

    private static boolean isSystemPackage(Context context, String packageName) {
        boolean isSystem = false;
        try {
            ApplicationInfo ai = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
            isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException ex) {

        }
        return isSystem;
    }

    private static int getVersionCode(Context context, String packageName) {
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

	public static void forgetPackage(Context context, String packageName) {
		try {
			// This lookup only tests whether the package still exists. If it succeeds, the
			// provider and the cache are left untouched.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			//still installed, do nothing
		} catch (PackageManager.NameNotFoundException ex) {
			Bundle extras = new Bundle();
			extras.putString("packageName", packageName);
			context.getContentResolver().call(ProviderUris.installedPackagesUri, "removeInstalledPackage", null, extras);

			installedVersions.remove(packageName);
		}
	}

	private static HashMap<String, Integer> loadInstalledPackages(Context context) {
		Collection<PackageDetails> packageDetailsCollection = new ArrayList<PackageDetails>();

		Bundle returned = context.getContentResolver().call(ProviderUris.installedPackagesUri, "getInstalledPackages", null, null);

		if (returned != null && returned.containsKey("packageDetailsList")) {
			// The Bundle value is cast, unchecked, to a collection of PackageDetails. A missing
			// key leaves the resulting map empty.
			packageDetailsCollection.addAll((Collection<PackageDetails>) returned
					.getSerializable("packageDetailsList"));
		}

		final HashMap<String, Integer> versions = new HashMap<String, Integer>();
		for (PackageDetails details : packageDetailsCollection) {
			versions.put(details.packageName, details.versionCode);
		}

		return versions;
	}

	public static void refreshInstalledPackagesAsync(Context context,
			final RefreshListener listener) {
		// The listener is called on the main thread through this Handler, after the worker thread
		// finishes the refresh.
		Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new RefreshTask(context, mainThread, listener)).start();
	}

    /**
     * Blocks on two provider calls and returns a new map without storing it. RefreshTask assigns
     * the result to installedVersions.
     */
    public static HashMap<String, Integer> refreshInstalledPackages(Context context) {
		context.getContentResolver().call(ProviderUris.installedPackagesUri, "refreshInstalledPackages", null, null);
        return loadInstalledPackages(context);
    }

    public interface RefreshListener {
		public void onRefreshed();
	}

}
