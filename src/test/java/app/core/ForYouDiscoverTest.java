package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.zenreren.playstore.R;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.CategorizedAppsActivity;
import com.zenreren.playstore.view.SpecialAppsActivity;
import com.zenreren.playstore.view.home.FeaturedApplicationListFragment;
import com.zenreren.playstore.view.home.HomeActivity;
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

/** J17 (For You) and J18 (Discover), from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ForYouDiscoverTest {

    @Before
    public void servers() throws Exception {
        StubServer.start();
        AnalyticsServiceStandIn.install(RuntimeEnvironment.getApplication());
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
    }

    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void forYouShowsScrollingBannersAndSectionsWhoseMoreOpensTheirList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(4000);

        AutoScrollPager banners = (AutoScrollPager) home.findViewById(R.id.for_you_banner_carousel);
        assertTrue(banners.adapter.getRealCount() > 0);
        assertTrue(banners.pager.getChildAt(0) instanceof AppBannerView);
        int page = banners.pager.getCurrentItem();
        settle(5500);
        assertNotEquals(page, banners.pager.getCurrentItem());

        VerticalAdapterView cards = (VerticalAdapterView) home.findViewById(R.id.for_you_cards);
        List<String> headings = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            headings.add(((AppCarouselView) cards.getChildAt(i)).title);
        }
        assertEquals(home.getString(R.string.apps_from_devs), headings.get(0));
        assertEquals(home.getString(R.string.top_apps), headings.get(1));
        assertTrue(headings.toString(), headings.size() > 2);

        AppCarouselView featured = (AppCarouselView) cards.getChildAt(0);
        assertTrue(featured.listView.findViewById(R.id.btn_status) != null);
        featured.findViewById(R.id.more).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecialAppsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(FeaturedApplicationListFragment.class.getName(), more.getStringExtra("extraFragment"));
    }

    @Test
    public void discoverShowsCategoriesOpensOneAndRetriesWhenOffline() throws Exception {
        online(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(1000);
        View offline = home.findViewById(R.id.offline_layout);
        GridView grid = (GridView) home.findViewById(R.id.grid_view_frag);
        assertEquals(View.VISIBLE, offline.getVisibility());

        online(true);
        home.findViewById(R.id.retry).performClick();
        settle(3000);
        assertEquals(View.GONE, offline.getVisibility());
        assertTrue(grid.getAdapter().getCount() > 0);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CategorizedAppsActivity.class.getName(), open.getComponent().getClassName());
        assertNotNull(open.getStringExtra("com.zenreren.playstore.CATEGORY_ID"));
    }
}
