/*
 * Starts StubServer, installs the analytics helper and binds the download service, then builds the
 * first intent: the launcher intent, or one with a component, action and data set from system
 * properties. From there it follows up to five activity hand-offs, idling the main looper for the
 * settle time before each check. The last activity's decor view is drawn into a bitmap and walked
 * depth-first for visible text, and both results are written to one directory and echoed to the
 * console.
 */
package com.zenreren.playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import com.zenreren.playstore.service.DownloadService;
import com.zenreren.stubs.AnalyticsServiceStandIn;
import com.zenreren.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric as Android would start it, from
 * the launcher intent or from the intent given with -Dstart.component / -Dstart.action /
 * -Dstart.data, follows the activities it opens, lets each settle, and writes a screenshot
 * (target/start/screen.png) and the visible text of the last screen (target/start/screen.txt).
 * The server stand-ins (stubs/servers) run on loopback and the app's server setting points at them.
 * Not a test: a plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Settle time per hop in seconds, read from the system property start.settle with a default of
     * 6. For example, -Dstart.settle=2 waits 2 s per hop.
     */
    private static final Duration SETTLE = Duration.ofSeconds(Long.getLong("start.settle", 6));

    @Test
    public void start() throws Exception {
        // The printed base URL shows in the log where the app's requests go.
        System.out.println("start: server stand-ins at " + StubServer.start().baseUrl());
        // Installed before any activity is built, so it is already in place when the first screen
        // starts.
        AnalyticsServiceStandIn.install(RuntimeEnvironment.getApplication());
        // Binding the app's own download service hands back its binder, as Android does.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // A component property replaces the launcher intent entirely; the action and data below
        // then apply to the new intent. Without it they modify the launcher intent.
        if (System.getProperty("start.component") != null) {
            intent = new Intent().setComponent(new ComponentName(pkg, System.getProperty("start.component")));
        }
        if (System.getProperty("start.action") != null) {
            intent.setAction(System.getProperty("start.action"));
        }
        if (System.getProperty("start.data") != null) {
            intent.setData(Uri.parse(System.getProperty("start.data")));
        }
        Activity activity = launch(intent);
        // At most five hops, so a chain of activities that keep opening others cannot loop
        // forever. Each hop idles SETTLE first so that delayed starts, such as the splash's, have
        // fired.
        for (int hop = 0; hop < 5; hop++) {
            shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An implicit intent has no component and cannot be turned into a class by launch, so
            // following stops there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("start: " + activity.getClass().getName() + " opened " + next.getComponent().getClassName());
            activity = launch(next);
        }
        // One more second lets the last screen finish layout and pending posts before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // The screen size comes from the @Config qualifiers: 360×640 dp at xhdpi (2×), so 720×1280
        // px. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line names the activity, then one line follows for each text found, in
        // traversal order.
        StringBuilder text = new StringBuilder(activity.getClass().getName()).append('\n');
        collectText(root, text);
        Files.write(new File(dir, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("start: screen of " + activity.getClass().getName() + " in " + dir.getAbsolutePath() + "\n" + text);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. The class is loaded by name, so any activity
        // of the app can be followed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as the system
        // would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void collectText(View view, StringBuilder out) {
        // isShown also checks ancestors, so a hidden view prunes its whole subtree from the
        // output.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field falls back to its hint, so input fields still show their prompt.
            CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (s != null && s.length() > 0) {
                out.append(s).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in index order, so text comes out top-down as the layout
            // declares it.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
