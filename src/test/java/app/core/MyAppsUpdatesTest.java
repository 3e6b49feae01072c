package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppsUpdatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The boot broadcast's update threads may leave the shared database instance of an earlier test. */
    @org.junit.Before
    public void setUp() {
        StoreDatabase.instance = null;
    }

    static PackageInfo installPackage(String name, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void deviceStartEnablesTheWelcomeWizard() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("welcome_wizard", Context.MODE_PRIVATE).getBoolean("enabled", false));
    }

    @Test
    public void installedPackagesTableFollowsTheDevice() {
        installPackage("org.example.notes", 3);
        InstalledPackages.loadPackageDetails(app);
        assertEquals(3, InstalledPackages.getInstalledVersion(app, "org.example.notes"));
        installPackage("org.example.notes", 5);
        InstalledPackages.refreshInstalledPackages(app);
        assertEquals(5, InstalledPackages.getInstalledVersion(app, "org.example.notes"));
        assertEquals(-1, InstalledPackages.getInstalledVersion(app, "org.example.absent"));
    }
}
