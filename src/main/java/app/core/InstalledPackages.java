/*
 * Keeps a copy of the device's installed packages in the installed_packages table of
 * StoreDatabase. loadPackageDetails serves the cached rows and rescans only when the table is
 * empty. refreshInstalledPackages scans the PackageManager, falling back to a shell listing, and
 * upserts one row per package. getInstalledVersion reads one package's stored version. Each static
 * method creates StoreDatabase.instance if needed and points its context at the caller's Context.
 * The key and report fields are used only by the second constructor.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.core.Report;
import com.zenreren.playstore.provider.model.PackageDetails;

import java.util.ArrayList;
import java.util.List;

public final class InstalledPackages {

  public String key;
  public Report report;

  public InstalledPackages() {
  }

  public static synchronized ArrayList<PackageDetails> loadPackageDetails(Context context) {
    ArrayList<PackageDetails> packages = new ArrayList<>();

    if (StoreDatabase.instance == null) {
      StoreDatabase.instance = new StoreDatabase(context);
    }
    StoreDatabase.instance.context = context;

    SQLiteDatabase db = StoreDatabase.instance.getWritableDatabase();
    Cursor query = db.query(true, "installed_packages", null, null, null, null, null, null, null);

    // A null cursor or an empty table triggers a full rescan, which also fills the table, so the
    // first call after install does the scan.
    if (query != null && query.getCount() != 0) {
      while (query.moveToNext()) {
        PackageDetails packageDetails = new PackageDetails(query);
        packages.add(packageDetails);
      }
    } else {
      packages = refreshInstalledPackages(context);
    }

    if (query != null) {
      query.close();
    }

    return packages;
  }

  public static int getInstalledVersion(Context context, final String packageName) {
    // -1 is returned when the package has no row.
    int version = -1;

    if (StoreDatabase.instance == null) {
      StoreDatabase.instance = new StoreDatabase(context);
    }
    StoreDatabase.instance.context = context;

    SQLiteDatabase db = StoreDatabase.instance.getWritableDatabase();

    final String packageSelection = "package = ?";
    Cursor query =
        db.query("installed_packages", new String[] { "version" }, packageSelection,
            new String[] { String.valueOf(packageName) }, null, null, null);
    if (query != null && query.getCount() != 0) {
      while (query.moveToNext()) {
        // A negative stored version is skipped and the previous value is kept. For example,
        // versions 3 then −1 give 3.
        version = query.getInt(query.getColumnIndex("version")) >= 0 ? query.getInt(
            query.getColumnIndex("version")) : version;
      }
    }

    if (query != null) {
      query.close();
    }

    return version;
  }

  public static ArrayList<PackageDetails> refreshInstalledPackages(Context context) {
    ArrayList<PackageDetails> packages = new ArrayList<>();
    List<PackageInfo> packageList = scanPackageInfos(context);

    if (StoreDatabase.instance == null) {
      StoreDatabase.instance = new StoreDatabase(context);
    }
    StoreDatabase.instance.context = context;

    SQLiteDatabase db = StoreDatabase.instance.getWritableDatabase();

    for (PackageInfo info : packageList) {
      // Packages whose names are blank after trimming are neither returned nor stored.
      if (!info.packageName.trim().equals("")) {
        PackageDetails packageDetails = new PackageDetails(info);
        packages.add(packageDetails);

        // Upsert keyed on package name: a row is inserted only if the update touched none. Rows
        // for packages no longer installed are not removed here.
        int affectedCount = db.update("installed_packages", packageDetails.toContentValues(),
            "package = ?", new String[] { String.valueOf(packageDetails.packageName) });
        if (affectedCount == 0) {
          db.insert("installed_packages", null, packageDetails.toContentValues());
        }
      }
    }
    return packages;
  }

  private static List<PackageInfo> scanPackageInfos(Context context) {
    List<PackageInfo> packageList = new ArrayList<>();
    PackageManager pm = context.getPackageManager();
    try {
      packageList = pm.getInstalledPackages(PackageManager.GET_META_DATA);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        new ShellCommandRunner(context, "pm list packages").execute();
        String results = new ShellCommandRunner(context, "pm list packages").execute();
        // Output such as "package:a\npackage:b" becomes "package:apackage:b" and splits into "",
        // "a" and "b". The empty first element is also passed to getPackageInfo, and any name that
        // is not found is only logged.
        String[] resultsArray = results.replaceAll("\n", "").split("package:");
        for (String packageName : resultsArray) {
          try {
            packageList.add(pm.getPackageInfo(packageName.replace("package:", ""),
                PackageManager.GET_META_DATA));
          } catch (PackageManager.NameNotFoundException nameEx) {
            nameEx.printStackTrace();
          }
        }
      } catch (RuntimeException e1) {
        e1.printStackTrace();
      }
    }
    try {
      // The app's own package is appended in every case, even when the scan already listed it. The
      // upsert keeps it as a single row in the table.
      packageList.add(context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return packageList;
  }

  public InstalledPackages(String key, Report report) {
    this.key = key;
    this.report = report;
  }
}
