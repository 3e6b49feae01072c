/*
 * Supplies an in-memory byte array to Glide as the data for one load, and also carries two static
 * helpers that inspect the permissions this app requests. The fetcher does no I/O: it only wraps
 * the array it was built with and reports the id it was given.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;

public final class ByteArrayDataFetcher implements DataFetcher {

    private byte[] data;
    private String id;

    public ByteArrayDataFetcher() {
    }
    /**
     * Looks up the permission's PermissionInfo and compares its protectionLevel with
     * PROTECTION_DANGEROUS; a permission the package manager does not know counts as not
     * dangerous.
     */
    private static boolean isDangerousPermission(Context context, String permission) {

        boolean result;
        try {
            PermissionInfo info = context.getPackageManager().getPermissionInfo(permission, 0);
            result = info.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS;
        }
        catch (PackageManager.NameNotFoundException ignored) {
            result = false;
        }
        return result;
    }

    /**
     * ANDs a test over every permission the app requests: each must be non-dangerous, or the
     * device runs API 22 or lower (where dangerous permissions are granted at install), or it is
     * already granted. For example, one ungranted dangerous permission on API 23 makes the result
     * false. If the app's own package cannot be found, the result is false.
     */
    public static boolean hasOnlyNormalPermissions(Context context) {

        boolean result = true;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName()
                    , PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                result = result && (! isDangerousPermission(context, permission)
                        || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                        || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        catch (PackageManager.NameNotFoundException ignored) {
            result = false;
        }
        return result;
    }

    public ByteArrayDataFetcher(byte[] data, String id) {
        this.data = data;
        this.id = id;
    }

    @Override
    public final Object loadData(Priority priority) throws Exception {
        // Each call wraps the same array in a new stream; no stream is kept, which is why cleanup
        // and cancel have nothing to do.
        return new ByteArrayInputStream(data);
    }

    @Override
    public final void cleanup() {}

    @Override
    public final void cancel() {}

    @Override
    public final String getId() {
        // Returns the id passed to the two-argument constructor; the no-argument constructor
        // leaves it null.
        return id;
    }

}
