/*
 * Every request checks connectivity, resolves the service URL through ServerUrls, and opens an
 * HttpURLConnection with 60-second connect and read timeouts. The public get and post methods only
 * choose the method, the parameter form and the version, then hand off to send. send builds a
 * query string for GET or a UTF-8 JSON body for POST, and reads the whole reply, error replies
 * included, into a Response. openStream is the streaming path: it sends no version header and
 * hands back the open stream instead of reading it.
 */
package com.zenreren.playstore.provider.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import app.core.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's HTTP helper, the same design as com.selberio.adsystem.network.Network: every
 * request first checks for an active, connected network and throws NoInternetException when
 * there is none; the API version goes in the "Accept-Version" header; GET parameters go in the
 * query string, POST parameters as a JSON body. Every URL goes through {@link ServerUrls}.
 */
public final class Network {

    /**
     * The Accept-Version value used by every call that does not name its own version.
     */
    private static final String DEFAULT_API_VERSION = "2.1.0";

    private Network() {
    }

    /**
     * Thrown before any connection is opened when isOnline finds no connected network.
     */
    public static class NoInternetException extends Exception {

    }

    /** A status code and the body; toString() is the body. */
    public static class ApiResponse {

        public final int responseCode;
        public final String body;

        public ApiResponse(int responseCode, String body) {
            this.responseCode = responseCode;
            this.body = body;
        }

        /**
         * toString gives only the body, so string concatenation with a response yields its text
         * and not its status.
         */
        @Override public final String toString() {
            return body;
        }
    }

    /** The answer of a request, under the name other callers use. */
    public static final class Response extends ApiResponse {

        public Response(int responseCode, String body) {
            super(responseCode, body);
        }
    }

    public static Response get(Context context, String serviceUrl, ContentValues params)
            throws NoInternetException, IOException, JSONException {
        return send(context, serviceUrl, params, "GET", DEFAULT_API_VERSION);
    }

    /**
     * Same as get, except the Accept-Version header carries the caller's version.
     */
    public static Response getWithVersion(Context context, String serviceUrl, ContentValues params, String apiVersion)
            throws NoInternetException, IOException, JSONException {
        return send(context, serviceUrl, params, "GET", apiVersion);
    }

    public static Response post(Context context, String serviceUrl, ContentValues params)
            throws NoInternetException, IOException, JSONException {
        return send(context, serviceUrl, params, "POST", DEFAULT_API_VERSION);
    }

    /**
     * The given JSONObject is sent unchanged as the body.
     */
    public static Response postJson(Context context, String serviceUrl, JSONObject jsonObject)
            throws NoInternetException, IOException, JSONException {
        return send(context, serviceUrl, jsonObject, "POST", DEFAULT_API_VERSION);
    }

    public static Response postWithVersion(Context context, String serviceUrl, JSONObject jsonObject, String apiVersion)
            throws NoInternetException, IOException, JSONException {
        return send(context, serviceUrl, jsonObject, "POST", apiVersion);
    }

    /**
     * Returns null for status 400 and above. The caller must close the returned stream.
     */
    public static InputStream openStream(Context context, String serviceUrl)
            throws IOException, NoInternetException {
        if (!isOnline(context)) throw new NoInternetException();

        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.resolve(serviceUrl)).openConnection();
        // These calls block for up to a minute each and do network I/O, so the method must not run
        // on the main thread.
        connection.setReadTimeout(60000 /* milliseconds */);
        connection.setConnectTimeout(60000 /* milliseconds */);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();

        // A status of 400 or more gives null, not the error stream, so the caller gets no error
        // body. Below 400 the stream is returned open and the connection is left for the caller to
        // finish with.
        return connection.getResponseCode() < 400 ? connection.getInputStream() : null;
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buf = new char[4096];
            // read returns -1 at the end of the stream, which ends the loop; with a 4096-char
            // buffer it never returns 0 before that.
            for (int n; (n = br.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
        } finally {
            br.close();
        }
        return sb.toString();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Gives the same answer as isOnline under another name.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    private static Response send(Context context, String serviceUrl, Object params, String method, String apiVersion)
            throws NoInternetException, IOException, JSONException {
        if (!isOnline(context)) throw new NoInternetException();

        InputStream in = null;
        try {
            String requestUrl = ServerUrls.resolve(serviceUrl);
            // For GET, the parameters must be ContentValues; both GET entry points pass
            // ContentValues, and null adds nothing to the URL.
            if (method.equals("GET") && params != null) {
                String query = toQueryString((ContentValues) params);
                if (query.length() > 0) {
                    // Uses & when the resolved URL already has a query, otherwise ?. For example,
                    // apps?x=1 with a=b becomes apps?x=1&a=b, and apps alone becomes apps?a=b.
                    requestUrl = requestUrl + (requestUrl.indexOf('?') < 0 ? "?" : "&") + query;
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setReadTimeout(60000 /* milliseconds */);
            connection.setConnectTimeout(60000 /* milliseconds */);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.addRequestProperty("Accept-Version", apiVersion);

            if (method.equals("POST")) {
                connection.setDoOutput(true);
                // ContentValues become a JSON object key by key, a JSONObject is sent as it is,
                // and null or any other object sends {}.
                JSONObject body = params instanceof ContentValues ? toJson((ContentValues) params)
                        : params instanceof JSONObject ? (JSONObject) params : new JSONObject();
                // The header is set before getOutputStream, because request headers cannot change
                // once the body stream is open.
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                out.write(body.toString());
                out.flush();
                out.close();
            }

            // For POST, getOutputStream has already connected, so this call only opens the
            // connection for GET.
            connection.connect();

            // Error statuses are read from the error stream, so the server's body is still
            // returned along with the code.
            int responseCode = connection.getResponseCode();
            in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // A missing body stream, which can happen for an error status, becomes an empty
            // string; whitespace around a body is trimmed.
            return new Response(responseCode, in == null ? "" : readStream(in).trim());
        } finally {
            // readStream already closes the stream on success. This close covers a read that threw
            // first, and a failed close is only printed, so the outcome of the request stands.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static JSONObject toJson(ContentValues contentValues) throws JSONException {
        JSONObject jo = new JSONObject();
        for (String key : contentValues.keySet()) {
            // ContentValues.get keeps the boxed type, so a number put into the values is sent as a
            // JSON number, not as a string.
            jo.put(key, contentValues.get(key));
        }
        return jo;
    }

    private static String toQueryString(ContentValues contentValues) {
        Set<String> keys = contentValues.keySet();
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            try {
                // Each key and value is form-encoded in UTF-8 and the pairs are joined with &, so
                // q = "a b" gives q=a+b. A null value is sent as the text null through
                // String.valueOf.
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(contentValues.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return query.toString();
    }
}
