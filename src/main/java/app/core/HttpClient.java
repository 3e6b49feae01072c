/*
 * Sends a GET or POST with name/value parameters and returns the response body as a string, or
 * null on failure. request puts the parameters in the URL for a GET, or form-encodes them into a
 * chunked POST body. readResponse then returns the body only for HTTP 200 and disconnects in a
 * finally block. request catches every exception and turns it into null, so callers never see one.
 */
package app.core;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class HttpClient {

	/**
	 * @return null on error
	 */
	public static String request(String url, int method,
			ArrayList<NameValuePair> values) {

		try {
			// Method 2 means POST. Any other value is a GET with the parameters in the query
			// string.
			url = method == 2 ? url : appendQuery(url, values);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(ServerUrls.resolve(url))
					.openConnection();
			// Read timeout is 10 s and connect timeout 30 s. A timeout raises an IOException,
			// which becomes null.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setDoInput(true);

			if (method == 2) {
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				// 0 asks for the default chunk length. Only a body is chunked: a GET in
				// streaming mode fails on a JVM's HttpURLConnection.
				urlConnection.setChunkedStreamingMode(0);

				OutputStream os = null;
				try {
					String query = encodeForm(values);

					os = urlConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, "UTF-8"));

					writer.write(query); // Write List to output stream of
											// connection.
					writer.flush();
					writer.close();
					os.close();

					urlConnection.connect();

				} catch (IOException ex) {
					// A failure while writing the body returns null without reading any response.
					return null;
				}

			} else {
				urlConnection.setRequestMethod("GET");
			}

			return readResponse(urlConnection);
		} catch (IOException ex) {
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	private static String readResponse(HttpURLConnection urlConnection) {

		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		try {

			// Lines are joined without separators, so a body "a\nb" comes back as "ab". A non-200
			// response drains the error stream and returns null.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = new BufferedInputStream(
						urlConnection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} else {

				InputStream errorStream = urlConnection.getErrorStream();
				reader = new BufferedReader(new InputStreamReader(
						new BufferedInputStream(errorStream)));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				return null;
			}
			return sb.toString();

		} catch (IOException ex) {
			return null;
		} finally {
			urlConnection.disconnect();
		}
	}

	/**
	 * Names and values are appended as they are, without percent-encoding. For [(a,1),(b,2)] the
	 * URL gains "?a=1&b=2", and a null or empty list leaves it unchanged.
	 */
	private static String appendQuery(String url,
			ArrayList<NameValuePair> values) {
		StringBuffer urlBuffer = new StringBuffer(url);
		int paramCount = 0;
		if (values == null || values.size() == 0) {
			return url;
		}
		for (NameValuePair nameValuePair : values) {
			if (paramCount++ == 0) {
				urlBuffer.append("?");
			} else {
				urlBuffer.append("&");
			}

			urlBuffer.append(nameValuePair.name + "=" + nameValuePair.value);
		}
		return urlBuffer.toString();
	}

	/**
	 * Unlike appendQuery, this percent-encodes through Uri.Builder, so a value "x y" becomes
	 * "x%20y" in the body.
	 */
	private static String encodeForm(ArrayList<NameValuePair> values) {
		Uri.Builder builder = new Uri.Builder();

		if(values == null || values.size() == 0) {
			return builder.toString();
		}

		for (NameValuePair nameValuePair : values) {
			builder.appendQueryParameter(nameValuePair.name, nameValuePair.value);
		}

		return builder.build().getEncodedQuery();
	}
}
