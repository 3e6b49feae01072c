/*
 * Removes packages through PackageManager's hidden deletePackage method, found by reflection, and
 * turns the framework's binder callbacks into DeleteCallback and InstallCallback calls.
 * uninstallPackage passes a new DeleteObserver bound to this helper, and its packageDeleted
 * forwards the name and return code to deleteListener. InstallObserver does the same for
 * installListener when it is handed to an install call. Listeners are read when the callback
 * fires, so they must be set before the operation finishes; a null listener drops the result.
 */
package app.core;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PackageInstallHelper {

    public final Context context;
    public PackageManager packageManager;
    public DeleteCallback deleteListener;
    public InstallCallback installListener;

    final class DeleteObserver extends android.content.pm.IPackageDeleteObserver.Stub {

        private PackageInstallHelper owner;

        DeleteObserver() {
            super();
            owner = PackageInstallHelper.this;
        }

        @Override
        public final void packageDeleted(String packageName, int returnCode) throws RemoteException {
            if (owner.deleteListener != null) {
                owner.deleteListener.onDeleted(packageName, returnCode);
            }
        }
    }

    public PackageInstallHelper(Context context)
            throws SecurityException, NoSuchMethodException {
        this.context = context;
        packageManager = this.context.getPackageManager();
    }

    public final void uninstallPackage(String packageName)
            throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        DeleteObserver observer = new DeleteObserver();
        Method deleteMethod =
                packageManager.getClass().getMethod("deletePackage",
                        String.class, IPackageDeleteObserver.class,
                        Integer.TYPE);
        // Reflection errors, including the method not existing on this platform, propagate to the
        // caller; the flag 2 is passed as given.
        deleteMethod.invoke(packageManager, packageName, observer, 2);
    }

    public final class InstallObserver extends android.content.pm.IPackageInstallObserver.Stub {

        private PackageInstallHelper owner;

        public InstallObserver() {
            super();
            owner = PackageInstallHelper.this;
        }

        @Override
        public final void packageInstalled(String packageName, int returnCode)
                throws RemoteException {
            if (owner.installListener != null) {
                owner.installListener.onInstalled(packageName, returnCode);
            }
        }
    }
}
