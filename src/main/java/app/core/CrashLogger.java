/*
 * Logs named checkpoints tagged with the calling code's stack frame. It shuts the app down by
 * killing all of its processes.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.util.List;

/**
 * The crash-report breadcrumbs the code leaves at its checkpoints (sync, prepare, log, logError,
 * touch), written to the log, and the exits taken when the app can't go on.
 */
public final class CrashLogger {

    private static final String TAG = "CrashLogger";

    private CrashLogger() {
    }

    public static void sync() {
        Log.d(TAG, "sync at " + caller());
    }

    public static void prepare() {
        Log.d(TAG, "prepare at " + caller());
    }

    public static void log() {
        Log.d(TAG, "log at " + caller());
    }

    public static void logError() {
        Log.w(TAG, "error at " + caller());
    }

    public static void touch() {
        Log.d(TAG, "touch at " + caller());
    }

    /** Low storage: the app can't go on, so it closes. */
    public static void handleLowStorage(Context context) {
        Log.w(TAG, "low storage, closing");
        killAppProcesses(context);
    }

    /** Ends every process of this app, this one last. */
    public static void killAppProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager or process list leaves only the final self-kill.
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only processes under this app's uid are touched. The current one is skipped so
                // the loop finishes before this process dies.
                if (info.uid == Process.myUid() && info.pid != Process.myPid()) {
                    Process.killProcess(info.pid);
                }
            }
        }
        Process.killProcess(Process.myPid());
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Frame 0 is caller() and frame 1 the checkpoint method, so frame 2 is the code that
        // called sync, log and the rest. A shorter trace prints "?".
        return trace.length > 2 ? trace[2].toString() : "?";
    }
}
