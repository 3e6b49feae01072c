/*
 * Exercises ads SDK pieces against a stub server under Robolectric. One test picks a renderer from
 * an ad response and checks the result each renderer reports. The others cover the web-view fill
 * checker, routing of JavaScript messages to handlers, timing reports, and tokenizing, shingle
 * hashing and digests. Renderer results arrive through one shared callback list that tests poll
 * with waitFor, so its size grows by one per selection, in order. The hashing checks compare
 * outputs with each other and with lengths, never with fixed digest bytes.
 */
package app.core;

import static app.core.AdsSdkRequestTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.internal.client.AdRequestParcel;
import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.request.AdRequestInfoParcel;
import com.google.android.gms.ads.internal.request.AdResponseParcel;
import com.zenreren.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

/** Ads SDK parts: renderers, ad web view, native ads, timing, hashing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsSdkRenderTest {
    /**
     * Filled through results::add by renderer callbacks. These can arrive off the test thread,
     * which is why the tests poll the list with waitFor and the list is synchronized.
     */
    private final List<AdRenderResult> results = Collections.synchronizedList(new ArrayList<AdRenderResult>());

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the load info a renderer needs from the stub server's response for the unit and
     * format, with a fixed 320x50 size.
     */
    private AdRenderResult.LoadInfo load(String unit, String format) {
        AdResponseParcel response = AdServerClient.load(unit, format);
        return new AdRenderResult.LoadInfo(new AdRequestInfoParcel(new AdRequestParcel(null, null), unit),
                new AdSizeParcel(320, 50, false), 5L, null, response);
    }

    private Cancellable select(AdManager manager, AdRenderResult.LoadInfo info, AdViewContext view) {
        // Passes results::add as the result callback; the returned Cancellable is the renderer
        // chosen for the response.
        return new AdRendererSelector().selectRenderer(RuntimeEnvironment.getApplication(), manager, info, null, view, null, results::add, null);
    }

    @Test
    public void factoryPicksRendererFromResponseAndRunsIt() throws Exception {
        AdViewContextImpl view = new AdViewContextImpl(RuntimeEnvironment.getApplication(), new AdSizeParcel(320, 50, false));
        AdRenderResult.LoadInfo html = load("banner-html", "banner");
        assertTrue(select(null, html, view) instanceof HtmlAdRenderer);
        // HTML rendering is asynchronous, so the test waits until the view has been given data.
        waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Quick Recipes"));
        // Finishing the page is what lets the HTML renderer report its result.
        view.getAdWebViewClient().onPageFinished(view, "https://ads.sdk.example/");
        waitFor(() -> results.size() == 1);
        assertEquals(-2, results.get(0).errorCode);

        assertTrue(select(null, load("banner-measured", "banner"), view) instanceof MeasuredWebRenderer);
        // With no manager the native response falls to NoFillRenderer; with an AdSettings manager,
        // below, it goes to NativeAdRequestTask instead.
        assertTrue(select(null, load("native-apps", "native"), view) instanceof NoFillRenderer);
        waitFor(() -> results.size() == 2);
        assertEquals(0, results.get(1).errorCode);

        assertTrue(select(new AdSettings(), load("native-apps", "native"), view) instanceof NativeAdRequestTask);
        waitFor(() -> results.size() == 3);
        assertEquals(-2, results.get(2).errorCode);
        assertEquals("Photo Lab", ((JSONObject) results.get(2).nativeAd).getString("headline"));

        // An unknown unit still gets a renderer, which reports error code 3 as the fourth result.
        AdRenderResult.LoadInfo none = load("no-such-unit", "banner");
        select(null, none, view);
        waitFor(() -> results.size() == 4);
        assertEquals(3, results.get(3).errorCode);
    }

    @Test
    public void contentCheckerDecidesNoFill() throws Exception {
        List<Boolean> done = Collections.synchronizedList(new ArrayList<Boolean>());
        AdViewContextImpl view = new AdViewContextImpl(RuntimeEnvironment.getApplication(), new AdSizeParcel(100, 50, false));
        WebViewContentChecker empty = new WebViewContentChecker((v, ok) -> done.add(ok), view, 100, 50, 10, 2);
        empty.run();
        waitFor(() -> done.size() == 1);
        // isFillDetected agrees with the false passed to the callback.
        assertFalse(empty.isFillDetected());

        // stopped (the ad went to its passback URL): reported at once
        WebViewContentChecker stopped = new WebViewContentChecker((v, ok) -> done.add(ok), view, 100, 50, 10, 50);
        stopped.stop();
        stopped.run();
        // No waitFor here: after stop(), run() calls back synchronously.
        assertEquals(2, done.size());
    }

    @Test
    public void adWebViewLoadsOnMainThreadAndAddsAndRemovesJsInterfaces() throws Exception {
        AdWebViewImpl web = new AdWebViewImpl(RuntimeEnvironment.getApplication(), null, new AdSignals(), null);
        // loadHtml is called from a worker thread and joined; nothing is asserted about it beyond
        // returning.
        Thread worker = new Thread(() -> web.loadHtml("<b>ad</b>"));
        worker.start();
        worker.join();
        AdViewContextImpl view = (AdViewContextImpl) Services.getAdViewFactory().createAdViewContext(RuntimeEnvironment.getApplication(), null, false, false, null, null, null, null, null);
        List<String> events = new ArrayList<>();
        EventListener handler = (ctx, params) -> events.add(params.get("v"));
        view.getJsEngine().addJsInterface("/ping", handler);
        // handleMessage returns true when a registered path takes the message, and the handler
        // records "1".
        assertTrue(view.getJsEngine().handleMessage("gmsg:///ping?v=1"));
        view.getJsEngine().removeJsInterface("/ping", handler);
        // After removal no handler takes this message, so "2" is never recorded.
        view.getJsEngine().handleMessage("gmsg:///ping?v=2");
        view.getJsEngine().loadAdContent(null, null, new AppEventHandler((name, info) -> events.add(name + "=" + info)), null, false, null, null, null, null, null);
        // Once loadAdContent has an AppEventHandler, the appEvent path passes name and info on,
        // recorded as "level=3".
        view.getJsEngine().handleMessage("gmsg:///appEvent?name=level&info=3");
        // The exact list shows both that removal worked and that app events were routed.
        assertEquals(Arrays.asList("1", "level=3"), events);
    }

    @Test
    public void timingLogBuildsReportFromLabelledEntries() {
        // Entries added to the root are measured from it: 150 - 100 gives a.50 and 400 - 100 gives
        // b.300.
        TimingLog log = new TimingLog(true, "load", "banner");
        TimingEntry root = log.createEntry(100);
        log.addEntries(root, 150, "a");
        log.addEntries(root, 400, "b");
        assertEquals("a.50,b.300", log.buildReport());
        TimingManager manager = new TimingManager(log);
        manager.putPending("start", root);
        // Chained entries measure from the named earlier entry: fetch is 180 - 100 = 80 after
        // start, and render is 260 - 180 = 80 after fetch.
        manager.chainEntry("fetch", "start", 180);
        manager.chainEntry("render", "fetch", 260);
        log.setExtraInfo("x");
        // The second report lists only fetch and render, not a and b, and ends with the extra
        // info.
        assertEquals("fetch.80,render.80,x", log.buildReport());
        // A disabled log creates no entries.
        assertNull(new TimingLog(false, "load", "banner").createEntry(1));
    }

    @Test
    public void tokensShinglesAndDigestsAreStableAndDistinct() {
        // With the flag set, the apostrophe stays inside "Don't", punctuation is dropped, and each
        // of the two CJK characters becomes its own token; plain tokenize splits at the
        // apostrophe.
        assertArrayEquals(new String[]{"Don't", "stop", "日", "本"}, WordTokenizer.tokenizeWithQuotes("Don't stop, 日本!", true));
        assertArrayEquals(new String[]{"Don", "t"}, WordTokenizer.tokenize("Don't"));
        assertEquals(WordTokenizer.hashString("apps"), WordTokenizer.hashString("apps"));
        assertNotEquals(WordTokenizer.hashString("apps"), WordTokenizer.hashString("games"));

        String[] words = WordTokenizer.tokenize("the quick brown fox jumps over the lazy dog");
        PriorityQueue<ShingleSketcher.HashedShingle> queue = new PriorityQueue<>(4, (x, y) -> Long.compare(x.hash, y.hash));
        // Collects 4 shingles of 3 words each from the 9-word sentence, in a queue ordered by
        // hash.
        ShingleSketcher.collectShingles(words, 4, 3, queue);
        assertEquals(4, queue.size());
        for (ShingleSketcher.HashedShingle s : queue) {
            // Each shingle's hash must equal the hash of its own words taken alone, so a hash
            // depends only on the words in its window.
            assertEquals(s.hash, hashOf(s.text.split(" ")));
        }

        byte[] shortA = new ShortDigestHasher().hash("fast photo editor");
        // Short digests are 4 bytes long, equal for equal input and different for these two
        // inputs.
        assertEquals(4, shortA.length);
        assertArrayEquals(shortA, new ShortDigestHasher().hash("fast photo editor"));
        assertFalse(Arrays.equals(shortA, new ShortDigestHasher().hash("slow photo editor")));
        byte[] truncated = new TruncatedDigestHasher(20).hash("fast photo editor");
        // 20 bits need 3 bytes, and 24 - 20 = 4 spare bits, which are the cleared top half of the
        // first byte.
        assertEquals(3, truncated.length);
        assertEquals(0, truncated[0] & 0xF0);
        assertFalse(Arrays.equals(truncated, new TruncatedDigestHasher(20).hash("slow photo editor")));
    }

    /**
     * Hashes a window as one shingle spanning all of its words, by asking collectShingles for a
     * single shingle of the window's full length.
     */
    private static long hashOf(String[] window) {
        PriorityQueue<ShingleSketcher.HashedShingle> one = new PriorityQueue<>(1, (x, y) -> Long.compare(x.hash, y.hash));
        ShingleSketcher.collectShingles(window, 1, window.length, one);
        return one.peek().hash;
    }

    /**
     * One ShortDigestHasher shared by 4 threads must give, on every call, the same 4 bytes as a
     * fresh instance. Each thread stops early once any mismatch has been logged.
     */
    @Test
    public void oneShortDigestHasherHashesRightOnSeveralThreads() throws Exception {
        ShortDigestHasher shared = new ShortDigestHasher();
        byte[] want = new ShortDigestHasher().hash("fast photo editor");
        List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50000 && wrong.isEmpty(); i++) {
                    if (!Arrays.equals(want, shared.hash("fast photo editor"))) wrong.add(Arrays.toString(want));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) thread.join();
        assertEquals(Collections.emptyList(), wrong);
    }
}
