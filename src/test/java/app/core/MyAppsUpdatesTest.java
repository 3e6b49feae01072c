/*
 * Covers the broadcast receivers and the installed-package table. Boot enables the welcome wizard,
 * and the system-update alarm drives one silent update from the system queue to an install intent.
 * The package table follows the versions that the shadow package manager reports. installPackage
 * is also used by MyAppsScreenTest to register installed apps.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MyAppsUpdatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The boot broadcast's update threads may leave the shared database instance of an earlier test. */
    @org.junit.Before
    public void setUp() {
        // Clearing the static instance makes StoreDatabase open again against this test's
        // application.
        StoreDatabase.instance = null;
    }

    /**
     * Registers a minimal PackageInfo, with an application entry and source path, with the shadow
     * package manager. Installing the same name again replaces the earlier entry, which
     * installedPackagesTableFollowsTheDevice relies on when it moves from version 3 to 5.
     */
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

    /** The system-update alarm: the silent app, installed older, goes to system_downloads, is fetched and installed (SDK 35: the install intent). */
    @Test
    public void systemUpdateAlarmInstallsTheSilentUpdate() throws Exception {
        StubServer.start();
        // Registers block counts for internal and external storage and marks external storage
        // mounted, so storage lookups during the download have values to read.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Binds DownloadService for the receiver, so its bindService call gets a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        installPackage("com.example.calculator", 1);
        app.sendBroadcast(new Intent(SystemUpdateTriggerReceiver.ACTION_SYSTEM_UPDATE_TRIGGER));
        // Item 107 from source indus is the key under which the calculator's update is stored in
        // system_downloads.
        ApplicationIdentity calculator = new ApplicationIdentity("107", "indus");
        DownloadQueueStore system = DownloadQueueStore.forSystemDownloads(app);
        // The install intent is the last step, so polling stops as soon as an activity start is
        // recorded, or after 200 rounds of 50 ms.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row stays at STATE_INSTALLING after the install intent is sent.
        assertEquals(DownloadService.STATE_INSTALLING, system.getQueueStep(calculator));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void installedPackagesTableFollowsTheDevice() {
        installPackage("org.example.notes", 3);
        InstalledPackages.loadPackageDetails(app);
        // loadPackageDetails fills the table, and the newer version 5 shows only after
        // refreshInstalledPackages. A package never installed gives -1.
        assertEquals(3, InstalledPackages.getInstalledVersion(app, "org.example.notes"));
        installPackage("org.example.notes", 5);
        InstalledPackages.refreshInstalledPackages(app);
        assertEquals(5, InstalledPackages.getInstalledVersion(app, "org.example.notes"));
        assertEquals(-1, InstalledPackages.getInstalledVersion(app, "org.example.absent"));
    }
}
