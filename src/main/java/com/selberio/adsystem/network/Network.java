/*
 * Sends HTTP requests to service paths passed through ServerUrls.resolve and returns the status
 * code and the body as a Response. get encodes ContentValues into a query string, and post sends a
 * JSONObject as a JSON body. Both go through send, which checks connectivity, adds an
 * Accept-Version header and reads the body from the error stream for codes of 400 and above.
 * openStream instead hands the raw input stream to the caller. A missing network shows up as
 * NoInternetException rather than an IOException.
 */
package com.selberio.adsystem.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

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

public final class Network {

    /**
     * Thrown when there is no active, connected network, and thrown by send also when
     * READ_PHONE_STATE is not granted on API levels above 22.
     */
    public static class NoInternetException extends Exception {

    }

    public static final class Response {

        public final int statusCode;
        /**
         * The trimmed response text, or "" when the connection supplied no stream.
         */
        public final String body;

        public Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        @Override public final String toString() {
            return body;
        }

    }

    /**
     * Values in params are URL-encoded into the query, and the request carries no body.
     */
    public static Response get(Context context, String serviceUrl, ContentValues params)
            throws NoInternetException, IOException, JSONException {

        return send(context, serviceUrl, params, "GET", "2.1.0");

    }

    public static Response post(Context context, String serviceUrl, JSONObject jsonObject)
            throws NoInternetException, IOException, JSONException {

        return send(context, serviceUrl, jsonObject, "POST", "2.1.0");

    }

    /**
     * Returns an open stream for codes below 400, which the caller must close; for 400 and above
     * it disconnects and returns null. No Accept-Version header is sent on this path.
     */
    public static InputStream openStream(Context context, String serviceUrl)
            throws IOException, NoInternetException {

        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) throw new NoInternetException();

        URL url = new URL(ServerUrls.resolve(serviceUrl));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setReadTimeout(60000 /* milliseconds */);
        connection.setConnectTimeout(60000 /* milliseconds */);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);

        connection.connect();
        InputStream in = null;

        if(connection.getResponseCode() < 400) {
            in = connection.getInputStream();
        } else {
            connection.disconnect();
        }

        return in;

    }

    /**
     * For GET, params must be ContentValues, since it is cast when the query is built. For POST,
     * both ContentValues and JSONObject become JSON bodies, and any other type sends no body.
     */
    private static Response send(Context context, String serviceUrl, Object params, String method, String apiVersion)
            throws NoInternetException, IOException, JSONException {

        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) throw new NoInternetException();

        // On API 23 and above, a missing READ_PHONE_STATE grant is reported in the same way as
        // having no network.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        throw new NoInternetException();

        InputStream in = null;
        Response response;

        try {

            // An empty ContentValues still yields a trailing "?" with nothing after it.
            String requestUrl = (method.equals("GET")) ? serviceUrl + "?" + toQueryString((ContentValues)params) : serviceUrl;
            URL url = new URL(ServerUrls.resolve(requestUrl));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setReadTimeout(60000 /* milliseconds */);
            connection.setConnectTimeout(60000 /* milliseconds */);
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            // Both public callers pass "2.1.0" here.
            connection.addRequestProperty("Accept-Version", apiVersion);

            if(method.equals("POST")) {

                connection.setDoOutput(true);

                if(!(params instanceof ContentValues)) {

                    if(params instanceof JSONObject) {
                        connection.setRequestProperty("Content-Type", "application/json");
                        JSONObject jo = ((JSONObject)params);
                        String data = jo.toString();
                        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                        out.write(data);
                        out.flush();
                        out.close();
                    }

                } else {

                    connection.setRequestProperty("Content-Type", "application/json");
                    String data = toJson((ContentValues)params).toString();
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();

                }

            } else {
                connection.setDoOutput(false);
            }

            connection.connect();

            int responseCode;

            // Codes of 400 and above are read from the error stream so that their body still
            // reaches the Response; that stream can be null, which is why an empty body is allowed
            // for below.
            if((responseCode = connection.getResponseCode()) >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }

            String responseBody = in == null ? "" : readBody(in);
            response = new Response(responseCode, responseBody);

        } finally {

            // Close errors are only printed, so they never replace the result or an exception
            // already propagating.
            if(in != null) {

                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // If any step above throws, the exception propagates.
        return response;

    }


    /**
     * Uses the same connectivity test as send, but returns false instead of throwing.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Each value is put as it is stored, so numbers and booleans keep their JSON types.
     */
    private static JSONObject toJson(ContentValues contentValues) throws JSONException {

        JSONObject jo = new JSONObject();

        Set<String> keys = contentValues.keySet();

        for(String key : keys) {
            jo.put(key, contentValues.get(key));
        }

        return jo;
    }

    /**
     * Only the values are URL-encoded as UTF-8; keys are appended as they are, and a null value
     * becomes the text "null". For example, a=1 and b="x y" give "a=1&b=x+y", in key-set order.
     */
    private static String toQueryString(ContentValues contentValues) {

        Set<String> keys = contentValues.keySet();
        String query = "";

        for(String key : keys) {

            try {
                query = query + "&" + key + "=" + URLEncoder.encode(String.valueOf(contentValues.get(key)), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // Drops the "&" that was added before the first pair.
        query =  query.length() > 0 ? query.substring(1) : query;

        return query;
    }

    /**
     * Lines are joined with "\n" and trimmed, using the platform default charset. A read error is
     * printed and thrown on. The stream is always closed here.
     */
    private static String readBody(InputStream in) throws IOException {

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;

        try {

            while ((line = br.readLine()) != null) {
                // Every line, the last one included, gets a "\n", and the trim() below removes the
                // trailing one.
                sb.append(line + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return sb.toString().trim();

    }

}
