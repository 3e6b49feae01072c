/*
 * Robolectric UI tests for the home screen's For You and Discover tabs, run against StubServer and
 * an analytics replacement. setUp hands every bindService for DownloadService the binder of a
 * service set up in the test. Tests build HomeActivity and then call settle, which moves both real
 * time and the main looper's clock forward. That lets network threads finish and timed callbacks
 * fire, such as banner auto-scroll. Further tests cover AppCarouselView row binding and
 * NonScrollableGrid sizing on their own.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.CategorizedAppsActivity;
import com.zenreren.playstore.view.SpecialAppsActivity;
import com.zenreren.playstore.view.home.FeaturedApplicationListFragment;
import com.zenreren.playstore.view.home.HomeActivity;
import com.zenreren.stubs.AnalyticsServiceStandIn;
import com.zenreren.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The For You and Discover tabs, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ForYouDiscoverTest {

    @Before
    public void servers() throws Exception {
        StubServer.start();
        AnalyticsServiceStandIn.install(RuntimeEnvironment.getApplication());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Without this, binding to DownloadService from the activity would not connect, because
        // Robolectric does not start services for bindService by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
    }

    /**
     * Each step sleeps 100 ms of real time for background threads and advances the looper clock by
     * 100 ms, so settle(250) runs three steps and covers 300 ms.
     */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Changes only the state of each NetworkInfo the manager lists, so code that checks those
     * states sees the device as online or offline.
     */
    private static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void forYouShowsScrollingBannersAndSectionsWhoseMoreOpensTheirList() throws Exception {
        // setup() takes the activity through create, start and resume, so the tabs start loading
        // at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Four seconds for the banner and card content to arrive from the stub server.
        settle(4000);

        AutoScrollPager banners = (AutoScrollPager) home.findViewById(R.id.for_you_banner_carousel);
        // The adapter must have at least one banner, and the pager's first child must be drawn as
        // an AppBannerView.
        assertTrue(banners.adapter.getRealCount() > 0);
        assertTrue(banners.pager.getChildAt(0) instanceof AppBannerView);
        int page = banners.pager.getCurrentItem();
        // 5.5 s passes with the pager attached, so auto-scroll is expected to move it off the page
        // it showed before.
        settle(5500);
        assertNotEquals(page, banners.pager.getCurrentItem());

        VerticalAdapterView cards = (VerticalAdapterView) home.findViewById(R.id.for_you_cards);
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Only AppCarouselView children are expected in the card list; any other view there
            // makes the cast fail.
            headings.add(((AppCarouselView) cards.getChildAt(i)).title);
        }
        assertEquals(home.getString(R.string.apps_from_devs), headings.get(0));
        assertEquals(home.getString(R.string.top_apps), headings.get(1));
        // The headings are passed as the failure message, so a short list shows what loaded.
        assertTrue(headings.toString(), headings.size() > 2);

        AppCarouselView featured = (AppCarouselView) cards.getChildAt(0);
        // Rows in the featured carousel carry the download status button.
        assertTrue(featured.listView.findViewById(R.id.btn_status) != null);
        // More on the first section opens SpecialAppsActivity, naming the fragment class to show
        // in the "extraFragment" extra.
        featured.findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecialAppsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(FeaturedApplicationListFragment.class.getName(), more.getStringExtra("extraFragment"));
    }

    @Test
    public void discoverShowsCategoriesOpensOneAndRetriesWhenOffline() throws Exception {
        // Going offline before the activity is built makes the first Discover load fail, so the
        // offline layout shows.
        online(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(1000);
        View offline = home.findViewById(R.id.offline_layout);
        GridView grid = (GridView) home.findViewById(R.id.grid_view_frag);
        assertEquals(View.VISIBLE, offline.getVisibility());

        online(true);
        // Retry works only once the connection is back; the layout then hides and the category
        // grid fills.
        home.findViewById(R.id.retry).performClick();
        settle(3000);
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(grid.getAdapter().getCount() > 0);

        // Clicking the first category opens CategorizedAppsActivity with a non-null category id
        // extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CategorizedAppsActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getStringExtra("com.zenreren.playstore.CATEGORY_ID"));
    }

    /** Banners detached from the window stop paging. */
    @Test
    public void bannersStopPagingOnceDetached() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(4000);
        AutoScrollPager banners = (AutoScrollPager) home.findViewById(R.id.for_you_banner_carousel);
        ((ViewGroup) banners.getParent()).removeView(banners);
        int page = banners.pager.getCurrentItem();
        settle(5500);
        assertEquals(page, banners.pager.getCurrentItem());
    }

    /** A carousel from a layout (no More intent) fills and opens the app of a reused row; More shows for a full list. */
    @Test
    public void carouselRowsOpenTheAppTheyShow() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The AttributeSet constructor is the one used when inflating from a layout, so no More
        // intent is set.
        AppCarouselView carousel = new AppCarouselView(home, (AttributeSet) null);
        // The first app has a null item id and the second has "101", so reusing a row tests
        // whether its click follows the app it now shows.
        carousel.setApplications(apps(null, "101"));
        View row = carousel.adapter.getView(0, null, carousel.listView);
        // The row made for position 0 is rebound to position 1, and its click must open item
        // "101".
        View reused = carousel.adapter.getView(1, row, carousel.listView);
        assertTrue(reused.performClick());
        assertEquals("101", shadowOf(home).getNextStartedActivity().getStringExtra("com.zenreren.playstore.ITEM_ID"));
        // Rebinding the same row to the null-id app makes performClick return false, so the click
        // listener is not kept from the earlier bind.
        assertFalse(carousel.adapter.getView(0, reused, carousel.listView).performClick());

        AppCarouselView section = new AppCarouselView(home, "Apps", apps("101"), new Intent());
        // With one app, More stays INVISIBLE; after six apps are set, it turns VISIBLE.
        assertEquals(View.INVISIBLE, section.findViewById(R.id.more).getVisibility());
        section.setApplications(apps("101", "102", "103", "104", "105", "106"));
        assertEquals(View.VISIBLE, section.findViewById(R.id.more).getVisibility());
    }

    /** The grid's width fits two columns of padded cells; once detached, adapter changes reach it no more. */
    @Test
    public void gridFitsItsColumnsAndLetsGoOnDetach() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NonScrollableGrid grid = new NonScrollableGrid(host);
        // The column count is set before the adapter, so the width computed on layout uses two
        // columns.
        grid.columns = 2;
        host.setContentView(grid);
        ArrayAdapter<String> cells = new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        grid.setAdapter(cells);
        settle(300);
        View cell = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        float width = host.getResources().getDimension(R.dimen.carousel_cell_width);
        assertTrue(cell.getPaddingLeft() > 0);
        // The width fits whole cells: columns × (cell width + left padding on both sides),
        // truncated to int. With two columns and padding p, that is 2 × (width + 2p).
        assertEquals((int) (2 * (width + 2 * cell.getPaddingLeft())), grid.getLayoutParams().width);
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Changing the adapter after the grid is detached must not fail; this test has no
        // assertion after it.
        cells.add("c");
    }

    /**
     * Builds one ApplicationDetails per id, all from source "indus". A null id is passed through
     * as given.
     */
    private static ArrayList<ApplicationDetails> apps(String... ids) {
        ArrayList<ApplicationDetails> apps = new ArrayList<>();
        for (String id : ids) {
            ApplicationDetails app = new ApplicationDetails();
            app.setItemId(id);
            app.setSource("indus");
            app.setItemName("App " + id);
            app.setItemIconUrl("http://127.0.0.1:1/" + id + ".png");
            apps.add(app);
        }
        return apps;
    }
}
