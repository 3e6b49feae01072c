/*
 * Checks the horizontal screenshot list built by ScreenshotAdapter, the full-screen preview it
 * opens, and ScreenshotsTask when the content provider gives back nothing. The list helper builds
 * a RecyclerView in a bare host activity. The row data is three screenshots plus a details object
 * carrying a video URL, and the YouTube package is optionally marked installed first. tapSlot
 * clicks one row's screenshot view and returns the intent the host started. The two helpers share
 * the host field, so tapSlot must call list before it reads started activities.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenreren.playstore.provider.SyncManagerProvider;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsTest {

    /** A screenshot opens the full-screen pager on that screenshot. */
    @Test
    public void screenshotOpensPreviewOnIt() {
        // With no video, slot 2 holds the third screenshot, so the preview should open at index 2.
        Intent preview = tapSlot(false, 2);
        assertEquals(2, preview.getIntExtra("position", -1));
        ScreenshotPreviewActivity activity = Robolectric.buildActivity(ScreenshotPreviewActivity.class, preview).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.preview_pager);
        // The pager holds all three screenshots, not just the one that was tapped.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }

    /** With YouTube installed the video takes slot 0: every screenshot still shows, a tap opens its own. */
    @Test
    public void videoSlotKeepsEveryScreenshot() {
        RecyclerView list = list(true);
        // Three screenshots plus the video row make four items.
        assertEquals(4, list.getAdapter().getItemCount());
        // With the video in slot 0, layout slot 2 holds screenshot index 1, so the position extra
        // is the slot minus one.
        assertEquals(1, tapSlot(true, 2).getIntExtra("position", -1));
    }

    /** A provider call that gives no bundle yields no screenshots, not a crash. */
    @Test
    public void noAnswerFromTheProviderGivesNoScreenshots() {
        // Registering the subclass under the store's authority means every provider call made
        // through AppDataLoader reaches a provider that skipped its start work.
        Robolectric.setupContentProvider(UnstartedProvider.class, "com.zenreren.playstore.provider");
        // doInBackground is called directly on the test thread, so no executor or looper step is
        // needed before reading the result.
        Object shots = new ScreenshotsTask(new AppDataLoader(RuntimeEnvironment.getApplication()),
                new ApplicationIdentity("7", "indus"), null).doInBackground(new Object[0]);
        // An empty list, not null, is the expected answer when the provider returns no bundle.
        assertEquals(0, ((ArrayList<?>) shots).size());
    }

    /** The store's provider before its start work has run: its calls answer null. */
    public static class UnstartedProvider extends SyncManagerProvider {
        @Override
        public boolean onCreate() {
            // Returning true without calling super reports the provider as started while skipping
            // the parent's start work.
            return true;
        }
    }

    /**
     * Set by list and read by tapSlot to find the activity that the click started.
     */
    private Activity host;

    private RecyclerView list(boolean youtube) {
        if (youtube) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.youtube";
            // The shadow package manager now reports the YouTube package as installed, and this
            // decides whether the video takes slot 0.
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ApplicationDetails details = new ApplicationDetails();
        details.setVideoURL("vid1");
        ArrayList<ApplicationScreenshot> shots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Only the file name differs between the three screenshots.
            shots.add(new ApplicationScreenshot("7", "indus", "http://127.0.0.1:1/shot" + i + ".png"));
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ScreenshotAdapter(host, shots, details));
        host.setContentView(list);
        // Setting the content view and idling lets the RecyclerView measure and lay out its rows;
        // without this, findViewHolderForLayoutPosition finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private Intent tapSlot(boolean youtube, int slot) {
        RecyclerView list = list(youtube);
        // The click goes to the screenshot view inside the row, not to the row itself.
        View shot = list.findViewHolderForLayoutPosition(slot).itemView.findViewById(R.id.screenshot);
        shot.performClick();
        // Idles again so click handling posted to the main looper runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity hands the intent over once and consumes it; null would mean
        // nothing was started.
        return shadowOf(host).getNextStartedActivity();
    }
}
