/*
 * Opens AppDetailsActivity the way a list row does and checks what the page shows and does: the
 * loaded app, its media and related list, the Read more hand-off, the refusal path, an unknown id,
 * rating, and silent uninstall. setUp starts StubServer, registers free storage, grants phone and
 * SMS permissions, and makes binding DownloadService return a real binder, which the uninstall
 * test later drives. PayloadLoader.use picks the checker class the page consults. Tests that need
 * the page to load install Passing, and tearDown resets the choice so it doesn't leak into the
 * next test.
 */
package com.zenreren.playstore.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.core.AppDescriptionActivity;
import app.core.InstalledPackageCache;
import app.core.PayloadLoader;
import app.core.ScreenshotPreviewActivity;
import app.core.VerticalAdapterView;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    /** A checker that lets the page through (its callers go on when it answers FALSE). */
    public static final class Passing {
        /**
         * Always answers FALSE, whatever the context.
         */
        public Boolean ˏ(Context context) {
            return Boolean.FALSE;
        }
    }

    /**
     * The shared Robolectric application, used for permissions, the package manager and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can reach the service and its worker looper.
     */
    private DownloadService.ServiceBinder binder;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Registers 100000 total, free and available blocks for the data directory, so storage
        // queries report free space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.RECEIVE_SMS");
        // Binding the app's own download service hands back its binder, as Android does.
        binder = (DownloadService.ServiceBinder) Robolectric.setupService(DownloadService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
    }

    @After
    public void tearDown() {
        // Resets the checker to null, which is the state refusedCheckKeepsLoading relies on.
        PayloadLoader.use(null);
    }

    /** A list row's intent opens the page: the app from the store, related lists; video (its thumbnail shown), screenshot, Read more. */
    @Test
    public void showsTheAppAndOpensReadMore() throws Exception {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // A package with the video player's name is installed, so the page offers the video slot.
        shadowOf(app.getPackageManager()).installPackage(youtube);
        PayloadLoader.use(Passing.class);
        final AppDetailsActivity page = open("101");
        final TextView name = (TextView) page.findViewById(R.id.app_name);
        final RecyclerView shots = (RecyclerView) page.findViewById(R.id.screenshots_list_view);
        final VerticalAdapterView related = (VerticalAdapterView) page.findViewById(R.id.for_you_list_view);
        // The screenshots adapter and related rows arrive from background loads, so the test waits
        // for both.
        waitFor(() -> shots.getAdapter() != null && related.getChildCount() > 0);
        assertEquals("Puzzle Fun", name.getText().toString());
        assertEquals("Example Dev 2", ((TextView) page.findViewById(R.id.developer_name)).getText().toString());
        assertEquals("Fixes.", ((TextView) page.findViewById(R.id.whats_new_text)).getText().toString());
        // with YouTube installed the app's video takes the first slot, before its 2 screenshots
        assertEquals(3, shots.getAdapter().getItemCount());
        final android.widget.ImageView thumbnail = (android.widget.ImageView) shots.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.thumbnail);
        // The thumbnail loads asynchronously.
        waitFor(() -> thumbnail.getDrawable() != null);
        // Tapping the overlay starts the player's action, carrying the app's video id.
        shots.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.video_overlay).performClick();
        Intent video = shadowOf(page).getNextStartedActivity();
        assertEquals("com.google.android.youtube.api.StandalonePlayerActivity.START", video.getAction());
        assertEquals("vid101", video.getStringExtra("video_id"));
        // Layout position 2 is the second screenshot. The preview gets index 1 because the video
        // slot is not counted: 2 − 1 = 1.
        shots.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.screenshot).performClick();
        Intent pager = shadowOf(page).getNextStartedActivity();
        assertEquals(ScreenshotPreviewActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", -1));

        page.findViewById(R.id.app_description).performClick();
        Intent readMore = shadowOf(page).getNextStartedActivity();
        assertEquals(AppDescriptionActivity.class.getName(), readMore.getComponent().getClassName());
        // The item id passes to the description page under the same extra key the row used.
        assertEquals("101", readMore.getStringExtra("com.zenreren.playstore.ITEM_ID"));
    }

    /** Without a checker that lets it through, the page stays on its loading state. */
    @Test
    public void refusedCheckKeepsLoading() throws Exception {
        // No checker is installed, so the page gets the null left by tearDown.
        AppDetailsActivity page = open("101");
        // Gives background work half a second, then runs whatever it posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.progress_bar).isShown());
        assertEquals("", ((TextView) page.findViewById(R.id.app_name)).getText().toString());
    }

    /** An id the store doesn't know, while online: the page hands over to the store's home (OPEN_APP_BAZAAR). */
    @Test
    public void unknownIdOpensTheHome() throws Exception {
        PayloadLoader.use(Passing.class);
        final AppDetailsActivity page = open("999");
        // The page finishes itself once it learns that "999" is unknown.
        waitFor(page::isFinishing);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals("com.zenreren.playstore.OPEN_APP_BAZAAR", home.getAction());
        // Resolving the action through the manifest must land on HomeActivity.
        assertEquals(com.zenreren.playstore.view.home.HomeActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
    }

    /** For an installed app the user's rating is shown; a new one is posted and its result shown. */
    @Test
    public void submitsTheUsersRating() throws Exception {
        AppDetailsActivity page = openInstalled();
        final RatingBar rating = (RatingBar) page.findViewById(R.id.ratingBar);
        // Waits for the installed-state layout: the search view and the change-rating button.
        waitFor(() -> page.findViewById(R.id.ll_search_view).isShown()
                && page.findViewById(R.id.changeRatingButton).isShown());
        // No rating has been given yet, so the bar starts at 0.
        assertEquals(0f, rating.getRating(), 0f);

        page.findViewById(R.id.changeRatingButton).performClick();
        rating.setRating(4f);
        page.findViewById(R.id.submitRatingButton).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getString(R.string.rating_submitted_succesfully), ShadowToast.getTextOfLatestToast());

        // A freshly opened page must load the submitted 4 back.
        AppDetailsActivity again = open("101");
        final RatingBar shown = (RatingBar) again.findViewById(R.id.ratingBar);
        waitFor(() -> shown.getRating() == 4f);
    }

    /** The silent uninstall: with DELETE_PACKAGES and the app as installer, Yes removes the package; the page offers Install. */
    @Test
    public void silentUninstallRemovesThePackage() throws Exception {
        // DELETE_PACKAGES, together with this app being the installer (set in openInstalled), is
        // what the silent path needs.
        shadowOf(app).grantPermissions("android.permission.DELETE_PACKAGES");
        AppDetailsActivity page = openInstalled();
        waitFor(() -> page.findViewById(R.id.uninstallButton).isShown());
        page.findViewById(R.id.uninstallButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delivers the dialog's result on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The request is handled on the service's messageWorker looper, which is idled on its own.
        shadowOf(binder.getService().messageWorker.getLooper()).idle();
        // the package manager completes the delete, as a device does by itself
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        // The package manager's deleted list now holds the package.
        assertTrue(shadowOf(app.getPackageManager()).getDeletedPackages().contains("com.example.puzzlefun"));
        assertTrue(page.findViewById(R.id.install_button).isShown());
        assertEquals(page.getString(R.string.install), ((TextView) page.findViewById(R.id.install_button)).getText().toString());
    }

    /** The page of Puzzle Fun, installed by this app. */
    private AppDetailsActivity openInstalled() {
        // Version code 1 and an APK path make the package look installed. Marking this app as the
        // installer and recording the package in InstalledPackageCache tie it to the store.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzlefun";
        installed.versionCode = 1;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.publicSourceDir = "/data/app/com.example.puzzlefun/base.apk";
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.getPackageManager().setInstallerPackageName(installed.packageName, app.getPackageName());
        InstalledPackageCache.recordInstalledPackage(app, "com.example.puzzlefun");
        PayloadLoader.use(Passing.class);
        return open("101");
    }

    private AppDetailsActivity open(String itemId) {
        // The extras a list row sets: item id, source, origin "browse", and the from_app_bazaar
        // flag.
        Intent row = new Intent(app, AppDetailsActivity.class)
                .putExtra("com.zenreren.playstore.ITEM_ID", itemId)
                .putExtra("com.zenreren.playstore.APP_SOURCE", "indus")
                .putExtra("source", "browse")
                .putExtra("from_app_bazaar", true);
        return Robolectric.buildActivity(AppDetailsActivity.class, row).setup().get();
    }

    /**
     * Up to 200 rounds of sleeping 50 ms and then idling the main looper, so about 10 s. The final
     * assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
