/*
 * Collects the requested permissions that are not granted and whose base protection level is
 * dangerous, then asks the user for all of them in one request. The normal-permissions check is
 * delegated to ByteArrayDataFetcher. When the list ends up empty, nothing is requested, so no
 * result callback arrives either.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * The app's runtime permission checks: whether every permission it asks for is granted or needs no
 * grant, and the request for the dangerous ones still denied. The answer comes back in the
 * activity's onRequestPermissionsResult.
 */
public final class RuntimePermissions {

    /** Request code of the permission request; the callers' results do not read it. */
    static final int REQUEST_PERMISSIONS = 205;

    private RuntimePermissions() {
    }

    /** The same check as {@link ByteArrayDataFetcher#hasOnlyNormalPermissions(Context)}. */
    public static boolean hasOnlyNormalPermissions(Context context) {
        return ByteArrayDataFetcher.hasOnlyNormalPermissions(context);
    }

    /** Asks the user for every requested dangerous permission not granted yet. */
    public static void requestMissingPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; the array is
            // still null when the app asks for no permissions.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }
                    try {
                        PermissionInfo permissionInfo = activity.getPackageManager().getPermissionInfo(permission, 0);
                        // Only the base level is compared after masking, so extra protection flags
                        // do not hide a dangerous permission.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            missing.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // a permission the system doesn't know can't be granted
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package can't be read, the list stays empty and the request below
            // is skipped.
            e.printStackTrace();
        }
        if (!missing.isEmpty()) {
            // The request code is passed back to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }
}
