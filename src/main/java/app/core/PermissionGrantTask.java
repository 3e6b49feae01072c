/*
 * Walks the app's requested permissions. For each one that is not yet granted and whose base
 * protection level is dangerous, it runs one shell command granting it to this package.
 * Permissions that are already granted, unknown to the system or of another level are skipped. No
 * command result is checked, so the task ends the same way whether the grants worked or not.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.content.ContextCompat;

/**
 * Grants the app's dangerous permissions that are still denied through the package manager's
 * shell command, which works where the store runs privileged; elsewhere the command fails and the
 * caller's permission request stays the way to get them.
 */
public final class PermissionGrantTask implements Runnable {
    private final Context context;

    public PermissionGrantTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                try {
                    PermissionInfo permissionInfo = context.getPackageManager().getPermissionInfo(permission, 0);
                    // The mask drops the flag bits, so only the base level is compared.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // Builds one command per permission, each started by its own execute call.
                new ShellCommandRunner(context, "pm grant " + context.getPackageName() + " " + permission).execute();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
