/*
 * Runs the analytics pipeline end to end under Robolectric. A SessionEventHandler files events
 * through SessionEventFilesManager, rolls files over and uploads them to AnswersServer, and also
 * logs a forwarded copy under the "FA" tag. The first test lets a live single-thread scheduler do
 * the flush. The second shuts the scheduler down and calls rollOver and uploadEvents itself to
 * check how failures are handled. The last test checks that CurrentActivityHolder follows the
 * activity lifecycle.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.answers.SessionEvent;
import com.zenreren.stubs.AnswersServer;
import com.zenreren.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPipelineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every handler gets a connection factory with a value of 5000. The test supplies the files
     * manager and the scheduler, so it can inspect stored files and decide who flushes.
     */
    private SessionEventHandler handler(SessionEventFilesManager files, ScheduledExecutorService scheduler) {
        return new SessionEventHandler(new AppData(context), context, scheduler, files, new HttpConnectionFactory(5000),
                new SessionMetadata(context), new ExternalLoggerProvider(context));
    }

    private static SessionEvent.Builder custom(String name) {
        SessionEvent.Builder event = new SessionEvent.Builder(SessionEvent.Type.CUSTOM);
        event.customType = name;
        // customAttributes holds a single entry, package=org.chess, which the first test reads
        // back from the sent JSON.
        event.customAttributes = Collections.<String, Object>singletonMap("package", "org.chess");
        return event;
    }

    /** An event is filed, the scheduled flush rolls the file over and sends it; it is also forwarded. */
    @Test
    public void eventsAreFiledFlushedSentAndForwarded() throws Exception {
        StubServer.start();
        SessionEventFilesManager files = new SessionEventFilesManager(context);
        SessionEventHandler handler = handler(files, Executors.newSingleThreadScheduledExecutor());
        // The URL points at the events path of AnswersServer, so uploads here succeed.
        handler.initialize(new AnalyticsSettings("https://" + AnswersServer.HOST + "/spi/v2/events", 1, 8000, 100,
                true, false, true, true, 1), null);
        handler.processEvent(custom("app installed"));
        // Polls up to 100 times at 100 ms each, and keeps waiting while the server has no event or
        // any file remains, so it ends only after a send that also deletes the files.
        for (int i = 0; i < 100 && (AnswersServer.events.isEmpty() || !files.store.getAllFiles().isEmpty()); i++) Thread.sleep(100);
        JSONObject sent = AnswersServer.events.get(0);
        assertEquals("app installed", sent.getString("customType"));
        assertEquals("org.chess", sent.getJSONObject("customAttributes").getString("package"));
        assertTrue(files.store.getAllFiles().isEmpty());
        // The forwarded log shows the name with its space replaced, so "app installed" appears as
        // app_installed.
        assertTrue(ShadowLog.getLogsForTag("FA").get(0).msg.contains("app_installed"));
    }

    /** A failed send keeps the files, trims them to the limit oldest first, and the next try waits. */
    @Test
    public void aFailedSendBacksOffAndTrimsOldFiles() throws Exception {
        StubServer.start();
        SessionEventFilesManager files = new SessionEventFilesManager(context);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.shutdown(); // no flush of its own: the test drives it
        SessionEventHandler handler = handler(files, scheduler);
        // An unknown path makes every upload fail.
        handler.initialize(new AnalyticsSettings("https://" + AnswersServer.HOST + "/no/such/path", 60, 8000, 1,
                false, false, true, true, 1), null);
        handler.processEvent(custom("first"));
        assertTrue(handler.rollOver());
        // A short pause so that the second rolled file is newer than the first, which makes
        // trimming oldest first predictable.
        Thread.sleep(5);
        handler.processEvent(custom("second"));
        assertTrue(handler.rollOver());
        int before = AnswersServer.requests.get();
        handler.uploadEvents();
        // One upload sends a single request, even though two files are waiting.
        assertEquals(before + 1, AnswersServer.requests.get());
        List<File> left = files.store.getAllFiles();
        // The failed send kept the files but trimmed them to one, dropping the older file, so only
        // the file with "second" remains.
        assertEquals(1, left.size());
        assertTrue(new String(Files.readAllBytes(left.get(0).toPath()), "UTF-8").contains("second"));
        handler.uploadEvents();
        // A second upload right after the failure sends nothing, because the request count has not
        // moved.
        assertEquals(before + 1, AnswersServer.requests.get());
        // No events have been filed since the last roll, so rollOver reports false.
        assertFalse(handler.rollOver());
    }

    /** Lifecycle tracking: the holder knows the activity last created, started or resumed. */
    @Test
    public void tracksTheCurrentActivity() {
        // The holder registers with the application. setup() takes the activity through create,
        // start and resume, after which it is the current activity.
        CurrentActivityHolder holder = new CurrentActivityHolder(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, holder.getCurrentActivity());
    }
}
