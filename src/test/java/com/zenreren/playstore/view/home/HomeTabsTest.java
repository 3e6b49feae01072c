/*
 * Runs the home screen under Robolectric against StubServer and checks its tab titles, list
 * paging, row clicks and search. Each test builds a fresh activity after servers() has started
 * StubServer, installed AnalyticsServiceStandIn and made DownloadService bindable. settle() then
 * lets background work finish by alternating real sleeps with advancing the main looper. tabs()
 * reads titles straight from the ViewPager's adapter, so the assertions check what the adapter
 * reports, whether or not those pages have been created yet.
 */
package com.zenreren.playstore.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.AppDetailsActivity;
import com.zenreren.playstore.view.CategorizedAppsActivity;
import com.zenreren.stubs.AnalyticsServiceStandIn;
import com.zenreren.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tabs, their lists (paged on scroll, a row opens details) and search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void servers() throws Exception {
        StubServer.start();
        AnalyticsServiceStandIn.install(RuntimeEnvironment.getApplication());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Makes any bindService for the DownloadService component hand back the binder of a
        // service Robolectric has really created, so the activity's bind delivers a live
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
    }

    /**
     * Real sleeps let off-main-thread loads progress, and idleFor then runs main-looper messages
     * due in the same span; settle(500) makes five 100 ms rounds, a value below 100 still makes
     * one round and 0 makes none.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Uses the adapter's count, not the pages already created; a null title becomes the text
     * "null" through String.valueOf.
     */
    private static List<String> tabs(android.app.Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void homeAndCategoryTabsFollowTheServerConfig() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(500);
        // List.toString joins the titles as "[a, b]", so this checks both the order and the count
        // of tabs.
        assertEquals("[For You, Discover, Top Free, New, Top Paid]", tabs(home).toString());

        // The category id travels as the string "1" under this extra key, not as an int.
        Intent intent = new Intent(home, CategorizedAppsActivity.class).putExtra("com.zenreren.playstore.CATEGORY_ID", "1");
        CategorizedAppsActivity category = Robolectric.buildActivity(CategorizedAppsActivity.class, intent).setup().get();
        settle(500);
        assertEquals("[Popular, Top Free, New, Top Paid]", tabs(category).toString());
    }

    /** The home tabs in Urdu (tabs mirrored): selecting a tab shows that tab. */
    @Test
    public void urduSelectTabShowsTheRequestedTab() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(500);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        java.util.Locale before = java.util.Locale.getDefault();
        // Only the selectTab call and the check run under "ur"; the activity was built and settled
        // under the previous default locale.
        java.util.Locale.setDefault(new java.util.Locale("ur"));
        try {
            ((app.core.HomeTabsFragment) home.getSupportFragmentManager().getFragments().get(0)).selectTab(1);
            // Discover sits at index 1 of the home titles asserted above, so this passes only if
            // selectTab(1) lands on that page even with mirrored tabs.
            assertEquals("Discover", String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails;
            // otherwise later tests would run in Urdu.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void listsPageTenRowsOnScrollAndARowOpensDetails() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Index 2 is "Top Free" in the home tab order, and the longer wait lets that page's first
        // load finish.
        settle(3000);
        ApplicationListFragment topFree = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            // Searches the child fragments of the first top-level fragment; if none is a
            // TopFreeApplicationListFragment, topFree stays null and the next line throws.
            if (f instanceof TopFreeApplicationListFragment) topFree = (ApplicationListFragment) f;
        }
        RecyclerView list = (RecyclerView) topFree.getView().findViewById(R.id.appList);
        int first = topFree.getAppAdapter().getItemCount();
        assertTrue("first page " + first, first >= 10 && first <= 11);
        // Scrolling to the last loaded row is what should request the next page.
        list.scrollToPosition(first - 1);
        settle(3000);
        assertTrue(topFree.getAppAdapter().getItemCount() > first);

        // A MeasureSpec of 0 means UNSPECIFIED with size 0; the explicit 1080×4000 layout gives
        // the list attached child rows, so getChildAt(0) has a row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        // This is null when the click started no activity, and the next line then fails with a
        // NullPointerException.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void searchShowsResultsOrTheEmptyText() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(500);
        home.searchEditText.setText("zzzz-no-such-app");
        // Triggers the search the way the keyboard's search key would; the query is meant to match
        // nothing.
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(2000);
        TextView empty = (TextView) home.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(home.getString(R.string.no_search_items_text), empty.getText().toString());
    }
}
