/*
 * Runs the ads layer under Robolectric against StubServer, which is started before each test. It
 * covers singleton initialisation, loading and showing interstitials, forwarding rewarded video
 * events, choosing and cancelling request tasks, callback adapters, the handler that logs a
 * throwing message, saved scroll state and parcel round trips. Listener callbacks append short
 * strings to the shared events list, and each test asserts the exact order of those strings.
 * Asynchronous work is awaited through waitFor, which alternately idles the main looper and
 * sleeps, so both main-thread posts and background threads make progress.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.internal.cache.CacheEntryParcel;
import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.SearchAdRequestParcel;
import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.reward.client.RewardedVideoAdRequestParcel;
import com.google.android.gms.ads.internal.reward.mediation.client.RewardItemParcel;
import com.zenreren.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Ads SDK parts: initialisation, interstitial, rewarded video, request plumbing. */
@RunWith(RobolectricTestRunner.class)
public class AdsSdkRequestTest {
    /**
     * Synchronized because listener callbacks may run on background threads while the test thread
     * reads the list; JUnit creates a fresh instance per test, so each test starts with an empty
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Called before every test so that every load and request has a server to answer it.
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls at most 250 times, and each round costs 20 ms of looper time plus 20 ms of sleep, so
     * it waits about 10 seconds (250 × 40 ms) of wall time; the final call after the loop turns a
     * timeout into an assertion failure instead of a silent return.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            // Callbacks posted to the main looper run only when the test idles it here, so without
            // this step main-thread listeners would never fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Each callback records a fixed string, and a failure appends its code, so code 3 becomes
     * "failed 3", which later assertions match exactly.
     */
    private AdEventListener adListener() {
        return new AdEventListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(int code) { events.add("failed " + code); }
            public void onAdOpened() { events.add("opened"); }
        };
    }

    /**
     * Each key becomes a boolean extra set to true, and no keys gives an empty bundle; for
     * example, request("gw", "_ad") carries the extras gw=true and _ad=true.
     */
    private static AdRequestParcel request(String... keys) {
        Bundle extras = new Bundle();
        for (String key : keys) {
            extras.putBoolean(key, true);
        }
        return new AdRequestParcel(extras, null);
    }

    @Test
    public void mobileAdsInitialisesOnce() {
        MobileAds ads = MobileAds.getInstance();
        // getInstance returns one shared object, so initialisation state carries across calls and
        // tests.
        assertSame(ads, MobileAds.getInstance());
        try {
            // The first initialise call needs a non-null context and must throw
            // IllegalArgumentException without one.
            ads.initialize(null, "app", new AdBase());
            fail("a first call needs a context");
        } catch (IllegalArgumentException expected) {
        }
        ads.initialize(context, "app", new AdBase());
        // Once a call with a context has succeeded, a later call with a null context and a null
        // listener must not throw.
        ads.initialize(null, "other", null);
    }

    @Test
    public void interstitialLoadsThroughDelegateWithListenersSetBeforeAndAfter() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(context, "interstitial-home", new Clock(), null, null);
        ad.setAdListener(adListener());
        // The ad listener is set before loadAd and the metadata listener after it, so both kinds
        // of registration are checked.
        assertTrue(ad.loadAd(request()));
        ad.setAdMetadataListener(new AdMetadataListener() {
            public void onAdMetadataChanged() { events.add("metadata"); }
        });
        waitFor(() -> ad.isLoaded());
        // The metadata listener still gets its callback although it was added after loadAd, and
        // that callback comes after "loaded".
        assertEquals(List.of("loaded", "metadata"), events);
        ad.showInterstitial();
        assertEquals("opened", events.get(2));
        // Showing the ad consumes it, so isLoaded returns false afterwards.
        assertFalse(ad.isLoaded());

        // The stub server has no such unit, so this load fails with code 3.
        InterstitialAdImpl none = new InterstitialAdImpl(context, "no-such-unit", new Clock(), null, null);
        none.setAdListener(adListener());
        none.loadAd(request());
        waitFor(() -> events.contains("failed 3"));
        none.showInterstitial();
        // Showing an ad that never loaded must add no new "opened"; the only allowed one is the
        // earlier event at index 2.
        assertFalse(events.contains("opened") && events.lastIndexOf("opened") > 2);
    }

    @Test
    public void interstitialTakesPreloadedRequestFromQueue() throws Exception {
        InterstitialAdImpl ad = new InterstitialAdImpl(context, "interstitial-home", new Clock(), null, null);
        ad.setAdListener(adListener());
        // With the gw and _ad extras the ad is served through the queue path; no metadata listener
        // is set, so only "loaded" is recorded.
        assertTrue(ad.loadAd(request("gw", "_ad")));
        waitFor(() -> ad.isLoaded());
        assertEquals(List.of("loaded"), events);
        ad.showInterstitial();
        assertEquals(List.of("loaded", "opened"), events);

        // the queue preloaded the next ad of the unit; a second interstitial takes it
        InterstitialAdImpl next = new InterstitialAdImpl(context, "interstitial-home", new Clock(), null, null);
        // This ad has no listener, so the test checks only that it becomes loaded.
        assertTrue(next.loadAd(request("gw")));
        waitFor(() -> next.isLoaded());
    }

    @Test
    public void rewardedVideoLoadsShowsAndForwardsEvents() throws Exception {
        // The session is built with a null first argument, and its listener records every rewarded
        // callback; the reward is recorded as amount then type, for example "25 coins".
        RewardedAdSession session = new RewardedAdSession(null, new RewardedAdListener() {
            public void onAdClosed() { events.add("closed"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdLeftApplication() { events.add("left"); }
            public void onVideoStarted() { events.add("started"); }
            public void onRewarded(RewardItemParcel item) { events.add(item.amount + " " + item.type); }
            public void onVideoCompleted() { events.add("completed"); }
        });
        // The proxy is given this forwarder as its listener, so proxy events reach the session
        // listener and also the video and mediation listeners set on the forwarder.
        RewardedAdEventForwarder forwarder = session.getEventForwarder();
        forwarder.setVideoListener(new VideoEventListener() {
            public void onVideoFailed(int code) { events.add("video failed " + code); }
            public void onVideoEnded() { events.add("ended"); }
        });
        forwarder.setMediationListener(new MediationEventListener() {
            public void onAdEvent(String adapter) { events.add("event " + adapter); }
            public void onAdError(String adapter, int code) { events.add("error " + code); }
        });
        RewardedVideoAdProxy ad = new RewardedVideoAdProxy(context, new AdRequestSettings(), new AdRequestTracker(), null);
        ad.setAdListener(forwarder);
        ad.loadAd(new RewardedVideoAdRequestParcel(request(), "rewarded-coins"));
        waitFor(() -> ad.isLoaded());
        ad.show();
        // The mediation event that names the delegate class comes first, then opened, started,
        // completed, the reward, video ended and closed, in exactly that order.
        assertEquals(List.of("event " + RewardedVideoAdDelegate.class.getName(), "opened", "started", "completed",
                "25 coins", "ended", "closed"), events);
        // Showing the ad consumes it, just as for interstitials.
        assertFalse(ad.isLoaded());

        events.clear();
        // A rewarded load with an interstitial unit fails, and only the mediation error listener
        // fires, recording "error 3" and nothing else.
        ad.loadAd(new RewardedVideoAdRequestParcel(request(), "interstitial-home"));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("error 3"), events);
    }

    @Test
    public void requestFactoryPicksTaskFromRequestAndTaskCancels() throws Exception {
        // Synchronized because the task callback may deliver results from another thread.
        List<AdResult.Info> results = Collections.synchronizedList(new ArrayList<AdResult.Info>());
        RequestFactory factory = new RequestFactory();
        Bundle extras = new Bundle();
        Bundle serverData = new Bundle();
        serverData.putString("html", "<p>given</p>");
        // Server data given in sdk_less_server_data makes the factory choose SdkLessRequestTask,
        // and the html in that data becomes the body of the result.
        extras.putBundle("sdk_less_server_data", serverData);
        CancellableTask given = factory.createRequestTask(context,
                new AdRequestInfoParcel.RequestTaskInfo(new AdRequestParcel(extras, null), "banner-html"), new AdSignals(), results::add);
        assertTrue(given instanceof SdkLessRequestTask);
        waitFor(() -> results.size() == 1);
        assertEquals("<p>given</p>", results.get(0).response.body);

        Bundle format = new Bundle();
        format.putString("format", "banner");
        AdRequestInfoParcel.RequestTaskInfo fetched = new AdRequestInfoParcel.RequestTaskInfo(new AdRequestParcel(format, null), "banner-html");
        // With only a format extra and no server data, the factory chooses another task type; its
        // result comes from the stub server with errorCode -2 and a page body.
        assertFalse(factory.createRequestTask(context, fetched, new AdSignals(), results::add) instanceof SdkLessRequestTask);
        waitFor(() -> results.size() == 2);
        assertEquals(-2, results.get(1).response.errorCode);
        assertTrue(results.get(1).response.body.contains("Quick Recipes"));

        // This task is built directly and cancelled before it starts; its future still completes,
        // and results stays at 2, so a cancelled task reports nothing.
        CancellableTask cancelled = new com.google.android.gms.ads.internal.request.zzb(context, fetched, null, results::add);
        cancelled.cancel();
        ((java.util.concurrent.Future) cancelled.start()).get();
        assertEquals(2, results.size());
    }

    @Test
    public void cancellingAFinishedTaskLeavesItsThreadAlone() throws Exception {
        // Records whether execute and onCancel run.
        CancellableTask done = new CancellableTask() {
            public void execute() { events.add("ran"); }
            public void onCancel() { events.add("cancelled"); }
        };
        ((java.util.concurrent.Future) done.start()).get();
        // running signals that the next task has started, and go holds that task inside await so
        // that the cancel happens while it runs.
        java.util.concurrent.CountDownLatch running = new java.util.concurrent.CountDownLatch(1), go = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.Future next = TaskExecutor.submit(() -> {
            running.countDown();
            try { go.await(); events.add("next ran"); } catch (InterruptedException e) { events.add("next interrupted"); }
        });
        running.await();
        // Cancelling the finished task still calls onCancel, which records "cancelled". It must
        // not interrupt the thread that is now running the next task, because an interrupt would
        // make await throw and record "next interrupted".
        done.cancel();
        go.countDown();
        next.get();
        assertEquals(List.of("ran", "cancelled", "next ran"), events);
    }

    @Test
    public void eventAdaptersForward() throws RemoteException {
        new CallbackAdapter(() -> events.add("target")).onEvent();
        Intent data = new Intent("done");
        // CallbackStub unpacks a ResultEvent into its name, flag, code, intent and a holder of the
        // event; intent == data checks that the same Intent object reaches the callback.
        new CallbackStub((name, ok, code, intent, holder) -> events.add(name + " " + ok + " " + code + " " + (intent == data)
                + " " + holder.getEvent().remoteClassName)).onEvent(new ResultEvent("Remote", true, 7, data));
        new DelegatingListener(() -> events.add("finished")).onEnd();
        AppEventHandler handler = new AppEventHandler((name, info) -> events.add(name + "=" + info));
        Map<String, String> params = new HashMap<>();
        params.put("info", "x");
        // Without a "name" parameter the handler records nothing. Once name is added, the listener
        // gets the name and the info value, which gives "level=x".
        handler.handleEvent(null, params);
        params.put("name", "level");
        handler.handleEvent(null, params);
        assertEquals(List.of("target", "Remote true 7 true Remote", "finished", "level=x"), events);
    }

    @Test
    public void safeHandlerReportsThrowingMessageAndScrollStateSaves() {
        // The runnable throws, and SafeHandler must catch the exception so that idle() returns
        // normally; it then logs under the tag "Ads" with the throwable and a message that names
        // AdMobHandler.handleMessage.
        new SafeHandler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom");
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.throwable instanceof IllegalStateException
                && l.msg.contains("AdMobHandler.handleMessage")));

        ScrollState state = new ScrollState("list");
        // The first value is saved under pmnli and the second under pmnll.
        state.update(4, 20);
        Bundle saved = state.saveState();
        assertEquals(4, saved.getInt("pmnli"));
        assertEquals(20, saved.getInt("pmnll"));
    }

    @Test
    public void parcelCreatorsRoundTrip() throws Exception {
        // The arguments are positional: the tenth is customChannels, the twelfth fontFace and the
        // last is a null query, and the ninth and fourteenth numbers come back as callButtonColor
        // and headerTextSize.
        SearchAdRequestParcel search = new SearchAdRequestParcel(1, 2, 3, 4, 5, 6, 7, 8, 9, "channels", 11, "font", 13, 14, null);
        Parcel parcel = Parcel.obtain();
        search.writeToParcel(parcel, 0);
        // Rewinds to zero so the creator reads from the start of what was written.
        parcel.setDataPosition(0);
        SearchAdRequestParcel read = (SearchAdRequestParcel) SearchAdRequestParcel.CREATOR.createFromParcel(parcel);
        assertEquals(9, read.callButtonColor);
        assertEquals("channels", read.customChannels);
        assertEquals("font", read.fontFace);
        assertEquals(14, read.headerTextSize);
        assertNull(read.query);

        parcel = Parcel.obtain();
        CacheEntryParcelCreator.writeToParcel(new CacheEntryParcel(3, null), parcel, 0);
        // Adds one more int after the object, so the parcel holds data past the object's end.
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        assertEquals(3, ((CacheEntryParcel) CacheEntryParcel.CREATOR.createFromParcel(parcel)).version);

        // Sets the int at offset 4 to 4; reading must then fail with an error whose message starts
        // with "Overread allowed size end=".
        parcel.setDataPosition(4);
        parcel.writeInt(4);
        parcel.setDataPosition(0);
        try {
            CacheEntryParcel.CREATOR.createFromParcel(parcel);
            fail("a size past the object must be refused");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Overread allowed size end="));
        }
    }
}
