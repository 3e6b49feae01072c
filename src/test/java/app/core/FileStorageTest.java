/*
 * Tests FileStorage file handling under the app's files directory, with the parsing of a stored
 * body through StreamResponse and ResponseParser. They also test the submission policies that
 * decide whether a batch is due. The policies keep their state in an EventContext.Android, so a
 * fresh policy built on the same context sees earlier submissions.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Files under the root are created, appended to, read back and deleted; a response body is parsed. */
    @Test
    public void storesFilesAndParsesResponses() throws Exception {
        FileStorage storage = new FileStorage(context.getFilesDir());
        File dir = storage.getDir("events");
        // The file is created under the directory from getDir, and getFile resolves the relative
        // path "events/batch" to the same File.
        File file = storage.createFile(new File(dir, "batch"));
        assertEquals(storage.getFile("events/batch"), file);
        // Each part opens a new stream, and the file reads back as "one,two", which shows
        // openOutputStream appends rather than truncates.
        for (String part : new String[]{"one,", "two"}) {
            try (OutputStream out = storage.openOutputStream(file)) {
                out.write(part.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = storage.openInputStream(file)) {
            StreamResponse response = new StreamResponse(in);
            response.headers.put("x-amz-request-id", "7");
            // With a type argument of Object, the parser hands back the raw body bytes unchanged.
            assertArrayEquals("one,two".getBytes(StandardCharsets.UTF_8), (byte[]) new ResponseParser<Object>().parse(response));
        }
        assertTrue(storage.deleteFile(file));
        assertFalse(file.exists());
        // A second delete of a file that is already gone still returns true.
        assertTrue(storage.deleteFile(file));
    }

    /** Submission policies: the wait since the last success, and delivery over mobile only when allowed. */
    @Test
    public void submissionPoliciesFollowTimeAndNetwork() {
        EventContext.Android events = new EventContext.Android(context, "policies");
        FileStorage.SubmissionTimePolicy time = new FileStorage.SubmissionTimePolicy(events, 60_000L);
        // No success has been recorded yet, so a submission is due at once.
        assertTrue(time.isSubmissionDue());
        // A failed submission does not start the 60 s wait.
        time.recordSubmission(false);
        assertTrue(time.isSubmissionDue());
        time.recordSubmission(true);
        // A new policy on the same EventContext is not due, so the time of the success is stored
        // in the context and not in the policy object.
        assertFalse(new FileStorage.SubmissionTimePolicy(events, 60_000L).isSubmissionDue());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected mobile link, so only the mobile flag given to
        // NetworkPolicy decides the result.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(new FileStorage.NetworkPolicy(events, true).isSubmissionDue());
        assertFalse(new FileStorage.NetworkPolicy(events, false).isSubmissionDue());
        // With false, the forced wait comes out as 60 000 ms.
        assertEquals(60_000L, new FileStorage.SubmissionDelays(events, false).forceWaitMillis);
    }
}
