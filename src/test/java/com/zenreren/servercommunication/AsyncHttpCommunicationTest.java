/*
 * Runs AsyncHttpCommunication under Robolectric against StubServer and checks the request that
 * each Type sends and the thread on which its answer arrives. run() registers a handler for the
 * host echo.example that echoes the method, URI, Content-Type and body, and answers 404 whenever
 * the path contains "missing". It then executes one task and pumps the main looper until the
 * listener has recorded something. Each recorded entry is prefixed "main" or "other" by the looper
 * it ran on, so every assertion also checks that callbacks are delivered on the main thread.
 */
package com.zenreren.servercommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zenreren.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpCommunicationTest {

    /** Runs one request against an echo host on the stand-in server; returns what the listener heard. */
    private static String run(AsyncHttpCommunication.Type type, Bundle params, String path) throws Exception {
        StubServer.start().register("echo.example", exchange -> {
            String body = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + StubServer.body(exchange);
            // The status is chosen from the path passed to this call of run(), so each request
            // decides for itself whether it succeeds or fails.
            StubServer.send(exchange, path.contains("missing") ? 404 : 200, "text/plain", body);
        });
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // As the assertions show, the request reaches the server with the host as the first path
        // segment, for example /echo.example/q.
        AsyncHttpCommunication task = new AsyncHttpCommunication(context, "https://echo.example" + path, params, 1, type);
        task.listener = new AsyncHttpCommunication.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                heard.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + response);
            }

            @Override
            public void onFailure() {
                heard.add(Looper.myLooper() == Looper.getMainLooper() ? "main failure" : "other failure");
            }
        };
        task.execute();
        // Polls for up to 100 rounds of 50 ms, about five seconds, and stops at the first
        // callback.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails both when no callback came in time and when more than one came before the loop
        // ended.
        assertEquals(1, heard.size());
        return heard.get(0);
    }

    /**
     * Takes alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            b.putString(keyValues[i], keyValues[i + 1]);
        }
        return b;
    }

    @Test
    public void eachRequestTypeReachesTheServerAndAnswersOnTheMainThread() throws Exception {
        // GET puts the parameters in the query: the query starts with "?&", a space becomes "+",
        // "/" is kept, the key "<s>" arrives as "s", and no Content-Type is sent, so the header
        // echoes as null.
        assertEquals("main GET /echo.example/q?&a=x+y&s=a/b null",
                run(AsyncHttpCommunication.Type.GET, bundle("a", "x y", "<s>", "a/b"), "/q"));
        // A form POST percent-encodes the "&" inside a value as %26, so it cannot split the pair.
        assertEquals("main POST /echo.example/f application/x-www-form-urlencoded\nk=v%26w",
                run(AsyncHttpCommunication.Type.POST, bundle("k", "v&w"), "/f"));
        String multipart = run(AsyncHttpCommunication.Type.POST_WITH_FILE, bundle("name", "value"), "/m");
        assertTrue(multipart, multipart.startsWith("main POST /echo.example/m multipart/form-data; boundary="));
        // Each multipart part has a Content-Disposition header, a blank line and then the value,
        // with the line breaks echoed as "\n".
        assertTrue(multipart, multipart.contains("Content-Disposition: form-data; name=\"name\"\n\nvalue"));
        // POST_XML and POST_JSON send the "payparams" value verbatim as the body, with the
        // matching Content-Type.
        assertEquals("main POST /echo.example/x application/xml\n<a>1</a>",
                run(AsyncHttpCommunication.Type.POST_XML, bundle("payparams", "<a>1</a>"), "/x"));
        assertEquals("main POST /echo.example/j application/json\n{\"a\":1}",
                run(AsyncHttpCommunication.Type.POST_JSON, bundle("payparams", "{\"a\":1}"), "/j"));
    }

    @Test
    public void aStatusOtherThan200FailsEveryRequest() throws Exception {
        // A 404 reaches onFailure, again on the main thread, for every type checked here.
        assertEquals("main failure", run(AsyncHttpCommunication.Type.GET, bundle(), "/missing"));
        assertEquals("main failure", run(AsyncHttpCommunication.Type.POST, bundle(), "/missing"));
        assertEquals("main failure", run(AsyncHttpCommunication.Type.POST_XML, bundle("payparams", "<a/>"), "/missing"));
        assertEquals("main failure", run(AsyncHttpCommunication.Type.POST_JSON, bundle("payparams", "{}"), "/missing"));
    }
}
