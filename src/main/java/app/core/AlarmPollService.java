/*
 * Handles two actions on the IntentService worker thread: a poll action that starts an ad fetch
 * and a cleanup action that expires displayed ads and deletes reports already sent. startPolling
 * sends the poll intent at once, while getPollPendingIntent builds a PendingIntent for it under
 * request code 1000000. onHandleIntent looks up that same code with the same action, and 1000001
 * for cleanup, so it can cancel the pending intent before doing the work.
 */
package app.core;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmPollService extends IntentService {

    /**
     * The poll and cleanup actions are told apart only by these strings, so a pending intent must
     * carry the same string for onHandleIntent to match it.
     */
    private static final String ACTION_POLL = "com.selberio.adsystem.ACTION_POLL";
    private static final String ACTION_CLEANUP = "com.selberio.adsystem.ACTION_CLEANUP";

    /**
     * The string passed to super names the worker thread.
     */
    public AlarmPollService() {super("AlarmIntentService");}

    /**
     * Request code 1000000 and ACTION_POLL must stay equal to the lookup in onHandleIntent, or the
     * cancel there finds nothing; the caller chooses the flags.
     */
    public static PendingIntent getPollPendingIntent(Context context, int flags){
        Intent i = new Intent(context, AlarmPollService.class);
        i.setAction(ACTION_POLL);
        return PendingIntent.getService(context, 1000000, i, flags);
    }

    /**
     * Starts one poll right away rather than scheduling one.
     */
    public static void startPolling(Context context) {
        // Construct an intent that will run this service
        Intent intent = new Intent(context, AlarmPollService.class);
        intent.setAction(ACTION_POLL);
        // Launch the intent
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_POLL.equals(action)) {
                //--- cancel any pending alarm for this action ---//
                Intent i = new Intent(AlarmPollService.this.getApplicationContext(), AlarmPollService.class);
                i.setAction(ACTION_POLL);
                // FLAG_NO_CREATE makes getService return an existing matching PendingIntent or
                // null, never a new one, so this is only a lookup for cancelling.
                PendingIntent pi = PendingIntent.getService(AlarmPollService.this.getApplicationContext(), 1000000, i, PendingIntent.FLAG_NO_CREATE);
                if (pi != null) {
                    pi.cancel();
                }
                AdPoller.getInstance();
                AdPoller.fetchAds(AlarmPollService.this.getApplicationContext()); // start ad fetch task
            } else if(ACTION_CLEANUP.equals(action)) {
                //--- cancel any pending alarm for this action ---//
                Intent i = new Intent(AlarmPollService.this.getApplicationContext(), AlarmPollService.class);
                i.setAction(ACTION_CLEANUP);
                // Uses request code 1000001, one above the poll code, so the two pending intents
                // never match each other.
                PendingIntent pi = PendingIntent.getService(AlarmPollService.this.getApplicationContext(), 1000001, i, PendingIntent.FLAG_NO_CREATE);
                if (pi != null) {
                    pi.cancel();
                }

                // perform clean up
                AdPoller.getInstance();
                AdPoller.expireDisplayed(AlarmPollService.this.getApplicationContext());
                // Removes each row in the reports table whose sent column is 1; the null argument
                // array fits because the clause has no placeholders.
                AdDatabaseHelper.getInstance(this.getApplicationContext()).getWritableDatabase().delete("reports", "sent = 1", null);
            }
        }
    }


}
