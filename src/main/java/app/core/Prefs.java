/*
 * Static wrapper around one private SharedPreferences file holding the user id, two counters and
 * two one-way flags. init must run before any other method, or preferences is still null and every
 * call throws.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class Prefs {
  private static SharedPreferences preferences;
  /**
   * Replaced in init by the app's versionCode, so the user id is stored per app version. With
   * versionCode 42 the key is "42", and after an update hasUserId reports false until setUserId
   * runs again. If the package lookup fails, the key stays "userId".
   */
  private static String userIdKey = "userId";

  public static void init(Context context) {
    preferences =
        context.getSharedPreferences("com.zenreren.playstore.provider", Context.MODE_PRIVATE);
    try {
      userIdKey = String.valueOf(
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  public static void setUserId(String id) {
    preferences.edit().putString(userIdKey, id).apply();
  }

  public static boolean hasUserId() {
    return preferences.getString(userIdKey, null) != null;
  }

  /**
   * A missing value counts as 0, so the first call stores 1.
   */
  public static void incrementAdLoadFailedNumber() {
    int adLoadFailedCount = preferences.getInt("adLoadFailedNumber", 0);
    preferences.edit().putInt("adLoadFailedNumber", adLoadFailedCount + 1).apply();
  }

  /**
   * Removing the key rather than writing 0 still makes getAdLoadFailedNumber return 0.
   */
  public static void resetAdLoadFailedNumber() {
    preferences.edit().remove("adLoadFailedNumber").apply();
  }

  public static int getAdLoadFailedNumber() {
    return preferences.getInt("adLoadFailedNumber", 0);
  }

  public static boolean isUserInitialized() {
    return preferences.getBoolean("userInitialized", false);
  }

  /**
   * Nothing in this class clears the flag once it is set.
   */
  public static void setUserInitialized() {
    preferences.edit().putBoolean("userInitialized", true).apply();
  }

  public static boolean isAptoideIntegrated() {
    return preferences.getBoolean("aptoideIntegration", false);
  }

  public static void setAptoideIntegrated() {
    preferences.edit().putBoolean("aptoideIntegration", true).apply();
  }

  public static void incrementDmDisabledDetectionCount() {
    int count = preferences.getInt("dmDisabledDetectionCount", 0) + 1;
    preferences.edit().putInt("dmDisabledDetectionCount", count).apply();
  }

  public static int getDmDisabledDetectionCount() {
    return preferences.getInt("dmDisabledDetectionCount", 0);
  }
}
