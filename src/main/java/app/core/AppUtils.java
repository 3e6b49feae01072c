/*
 * Static helpers for an Android app store client: network and storage checks, installed-package
 * and version queries, locale and layout-direction switching, image caching, reflective
 * system-property reads, certificate hashing and two settings dialogs. The methods stand alone and
 * mostly take a Context, and the instance fields play no part in them. needsUpdate builds on
 * getInstalledVersion, decodeAndSave on isDataStorageLow, and getSignatureHash on bytesToHex. Most
 * failures are caught, printed and turned into a default result such as false, 0, null or a fixed
 * string.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenreren.playstore.provider.model.ApplicationDetails;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

public final class AppUtils {

    /**
     * Set only by the two-argument constructor; the static helpers here never touch it or
     * callback.
     */
    public Context context;
    public DialogListener callback;

    /**
     * Walks the networks the ConnectivityManager reports and stops at the first one in the
     * CONNECTED state; a missing manager or a null list leaves the answer false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean networkConnected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (networkInfos != null) {
                int i = 0;
                while ((i < networkInfos.length) && !networkConnected) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        networkConnected = true;
                    }
                    i++;
                }
            }
        }

        return networkConnected;
    }

    /**
     * Depth-first, so children are removed before their directory, since File.delete can't remove
     * a non-empty directory. A path that doesn't exist still gets the delete call, which then just
     * returns false.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    deleteRecursively(f);
                }
            }
        }
        file.delete();
    }

    /**
     * True when this app's own package carries FLAG_SYSTEM, meaning it is installed in the system
     * image; a failed lookup counts as not a system app.
     */
    public static boolean isSystemApp(Context context) {
        boolean isSystemApp;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(), 0);
            isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            isSystemApp = false;
        }
        return isSystemApp;
    }

    /**
     * Uses the "selectedLanguage" preference, falling back to the current default locale's
     * language, and applies it both as the JVM default Locale and to this context's Resources
     * configuration. Example: default "en" with a stored "hi" gives Locale("hi") for later
     * lookups.
     */
    public static void applySavedLanguage(Context context) {
        String language = Locale.getDefault().getLanguage();
        language = PreferenceManager.getDefaultSharedPreferences(context).
                getString("selectedLanguage", language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns 0 when this package can't be looked up.
     */
    public static int getAppVersionCode(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Delegates to InstalledPackages; needsUpdate treats a result of -1 as not installed.
     */
    public static int getInstalledVersion(Context context, String packageName) {
        return InstalledPackages.getInstalledVersion(context, packageName);
    }

    /**
     * Uses the cached versionInstalled unless it is -2, in which case it asks the device. The app
     * counts as not installed only when the cached value is negative and a fresh lookup returns
     * -1. Example: cached -2, lookup 15, versionCode "17" gives installed and 15 < 17, so true; a
     * lookup of -1 gives false. A non-numeric versionCode throws NumberFormatException.
     */
    public static boolean needsUpdate(Context context, ApplicationDetails applicationDetails) {
        int versionCode;
        if (applicationDetails.getVersionInstalled() != -2) {
            versionCode = applicationDetails.getVersionInstalled();
        } else {
            versionCode = getInstalledVersion(context, applicationDetails.getPackageName());
        }
        boolean isInstalled = true;
        if (applicationDetails.getVersionInstalled() < 0) {
            if (getInstalledVersion(context, applicationDetails.getPackageName()) == -1) {
                isInstalled = false;
            }
        }

        return (isInstalled &&
                (versionCode < Integer.valueOf(applicationDetails.getVersionCode())));
    }

    /**
     * Only existence matters: any PackageInfo returned means installed, and NameNotFoundException
     * means not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Decodes first, then writes the bitmap as PNG at quality 100 only when isDataStorageLow is
     * false. The decoded bitmap, null if the stream isn't an image, is returned whether or not it
     * was saved, and IOExceptions from the file reach the caller.
     */
    public static Bitmap decodeAndSave(InputStream inputStream, String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (!isDataStorageLow()) {
            OutputStream outputStream = new FileOutputStream(filePath);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            outputStream.flush();
            outputStream.close();
        }
        return bitmap;
    }

    /**
     * Each of the three image cache directories gets its tree created plus an empty ".nomedia"
     * marker, which tells the Android media scanner to skip the folder. createNewFile leaves an
     * existing marker alone, and a failure is printed while the loop moves on.
     */
    public static void createAppDirectories() {
        String[] paths = new String[]{CacheDirectories.imagesDir, CacheDirectories.largeImagesDir,
                CacheDirectories.smallImagesDir};
        for (String path : paths) {
            File file = new File(path);
            file.mkdirs();
            try {
                new File(path + "/.nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the enabled setting of the system download provider; the DEFAULT and ENABLED states
     * both count as enabled. If that package doesn't exist the framework throws
     * IllegalArgumentException, which isn't caught here.
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        int newState = context.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        // Above JELLY_BEAN_MR2, DISABLED_UNTIL_USED is also treated as not enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return ((newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) &&
                    (newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) &&
                    (newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED));
        }
        return ((newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) &&
                (newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER));
    }

    /**
     * Applies RTL to the view and, depth-first, to every descendant. Each recursive call has its
     * own try, so an exception on one child skips that child's subtree while its siblings are
     * still processed.
     */
    public static void setRtlLayout(View rootView) {
        try {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setRtlLayout(viewGroup.getChildAt(i));
                }
            }
        } catch (Exception e) {
            Object[] objArr = new Object[1];
            objArr[0] = rootView;
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setRtlLayout for LTR; only views already in the tree are changed, so views inflated
     * later need their own call.
     */
    public static void setLtrLayout(View rootView) {
        try {
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (rootView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) rootView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setLtrLayout(viewGroup.getChildAt(i));
                }
            }
        } catch (Exception e) {
            Object[] objArr = new Object[1];
            objArr[0] = rootView;
            e.printStackTrace();
        }
    }

    /**
     * Reports low unless the data partition has at least 104857600 bytes (100 MiB) free. Any
     * exception, such as StatFs failing, also yields true, which makes decodeAndSave skip writing.
     */
    public static boolean isDataStorageLow() {
        boolean isLow = true;
        try {
            long threshold = 104857600;
            long availableSpace =
                    new StatFs(Environment.getDataDirectory().getPath()).getFreeBytes();
            if (availableSpace >= threshold) {
                isLow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLow;
    }

    /**
     * Same 100 MiB test on external storage; when it isn't mounted the free space is taken as 0,
     * so the result is true.
     */
    public static boolean isExternalStorageLow() {
        boolean isLow = true;
        try {
            long threshold = 104857600;
            long availableSpace = Environment.getExternalStorageState().
                    equals(Environment.MEDIA_MOUNTED) ?
                    new StatFs(Environment.getExternalStorageDirectory().
                            getPath()).getFreeBytes() : 0;
            if (availableSpace >= threshold) {
                isLow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLow;
    }

    /**
     * Reads a system property by reflection because android.os.SystemProperties is hidden from the
     * SDK; returns the empty string when reflection fails.
     */
    public static String getDeviceName() {
        String name = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            name = (String) get.invoke(null, "ro.indus.device");
        } catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Appends a reflectively read system property to Build.MODEL, or returns Build.MODEL alone
     * when reflection fails. Example: model "X1" with property "_b" gives "X1_b".
     */
    public static String getDeviceModelSuffix() {
        String suffix = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            suffix = (String) get.invoke(null, "ro.indus.absuffix");
        } catch (IllegalAccessException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
        }
        return Build.MODEL + suffix;
    }

    /**
     * Reads lines with the platform default charset, joins them with "\n" and trims the result, so
     * leading and trailing blank lines and spaces are dropped. The stream is closed in finally
     * whether or not reading succeeds, and a failure while closing is only printed.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        try {
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read reaches the caller instead of returning the text read so far.
                throw e;
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString().trim();
    }

    /**
     * Builds a dialog marked non-cancelable with two exits. OK opens this app's system details
     * screen through startActivityForResult with request code 207, so the activity's
     * onActivityResult can recognise the return. The negative button hands the application context
     * to CrashLogger.killAppProcesses.
     */
    public static void showPermissionDeniedDialog(final Activity activity) {
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(activity);
        builder.params.title = builder.params.context.getText(
                CommonResources.StringIds.permission_denied_title);
        builder.params.message = builder.params.context.getText(
                CommonResources.StringIds.permission_denied_message);

        DialogInterface.OnClickListener permissionsListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        Activity hostActivity = activity;
                        Intent intent =
                                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(
                                Uri.parse("package:" + hostActivity.getPackageName()));
                        hostActivity.startActivityForResult(intent, 207);
                    }
                };
        builder.params.positiveButtonText = builder.params.context.getText(android.R.string.ok);
        builder.params.positiveButtonListener = permissionsListener;

        DialogInterface.OnClickListener exitListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        CrashLogger.killAppProcesses(activity.getApplicationContext());
                    }
                };
        builder.params.negativeButtonText = builder.params.context.getText(
                CommonResources.StringIds.permission_denied_button);
        builder.params.negativeButtonListener = exitListener;

        builder.params.cancelable = false;
        builder.show();
    }

    /**
     * Asks Google Play services for the advertising ID. The call blocks and must run off the main
     * thread. Any exception, including the one thrown on the main thread, makes it return the
     * fixed fallback string.
     */
    public static String getAdvertisingId(Context context) {
        String id;
        try {
            id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
            id = "placeholder";
        }
        return id;
    }

    /**
     * Hashes only the first signing certificate of packageName: SHA-1 over its encoded X.509 form,
     * formatted by bytesToHex as 20 colon-separated hex pairs. Any failure, including an unknown
     * package, returns null.
     */
    public static String getSignatureHash(Context context, String packageName) {
        String signatureHash = null;
        try {
            PackageInfo info =
                    context.getApplicationContext().getPackageManager().getPackageInfo(
                            packageName, PackageManager.GET_SIGNATURES);
            byte[] signature = info.signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(signature);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
            X509Certificate x509Certificate =
                    (X509Certificate) certificateFactory.generateCertificate(input);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(x509Certificate.getEncoded());
            signatureHash = bytesToHex(publicKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatureHash;
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons. Integer.toHexString
     * sign-extends negative bytes, so -128 gives "ffffff80", which is cut to "80". The value 10
     * gives "a", which is padded to "0A". The cut test uses the length from before padding, so a
     * padded value is never cut. Example: {10, -128} gives "0A:80".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i]);
            int length;
            if ((length = hexString.length()) == 1) {
                hexString = "0" + String.valueOf(hexString);
            }
            if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }
            builder.append(hexString.toUpperCase());
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * Promo codes starting with "as_ab-" map to "client_side_pn"; anything else, null included,
     * maps to "push_notification".
     */
    public static String getNotificationType(String promoCode) {
        boolean isManual = false;
        if ((promoCode != null) && promoCode.startsWith("as_ab-")) {
            isManual = true;
        }
        return (isManual ? "client_side_pn" : "push_notification");
    }

    /**
     * Reads the secure "install_non_market_apps" setting; only the value 1 counts as enabled, and
     * a missing setting counts as disabled.
     */
    public static boolean isUnknownSourcesEnabled(Context context) {
        boolean isUnknownSourcesEnabled;
        try {
            isUnknownSourcesEnabled = (Settings.Secure.getInt(context.getContentResolver(),
                    "install_non_market_apps") == 1);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            isUnknownSourcesEnabled = false;
        }
        return isUnknownSourcesEnabled;
    }

    /**
     * Both buttons share okListener, so OK and the settings button alike open the system security
     * settings screen.
     */
    public static void showUnknownSourcesDialog(final Context context) {
        View dialogLayout = LayoutInflater.from(context).inflate(
                DialogResources.LayoutIds.permission_dialog, null, false);

        DialogInterface.OnClickListener okListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        context.startActivity(
                                new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                };
        AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder(context);
        builder.params.view = dialogLayout;
        builder.params.viewLayoutResId = 0;
        builder.params.viewSpacingSpecified = false;
        builder.params.title = builder.params.context.getText(
                DialogResources.StringIds.enable_unkwown_sources);

        String okText = context.getString(android.R.string.ok);
        builder.params.positiveButtonText = okText;
        builder.params.positiveButtonListener = okListener;
        String settingsText = context.getString(DialogResources.StringIds.settings);
        builder.params.negativeButtonText = settingsText;
        builder.params.negativeButtonListener = okListener;
        builder.create().show();
    }

    public AppUtils() {
    }

    public AppUtils(Context context, DialogListener callback) {
        this.context = context;
        this.callback = callback;
    }
}
