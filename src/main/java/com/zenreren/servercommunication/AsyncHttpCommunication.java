/*
 * Runs one HTTP request off the main thread and reports the outcome to a ResponseListener. The
 * five-argument constructor stores the URL, the Bundle parameters and the request type. In the
 * background, performRequest checks connectivity, runs the GET, form, multipart, XML or JSON path,
 * and stores either result or error in shared fields. It then posts a message to the handler,
 * which reads those fields and calls onSuccess or onFailure on the thread that created the object.
 * onCancelled aborts the live request and reports failure directly.
 */
package com.zenreren.servercommunication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import app.core.ServerUrls;
import core.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class AsyncHttpCommunication extends AsyncTask {

	/**
	 * httpClient, getRequest and postRequest hold the live request so onCancelled can abort it;
	 * each request path replaces them.
	 */
	private DefaultHttpClient httpClient = null;
	private HttpGet getRequest = null;
	private HttpPost postRequest = null;
	/**
	 * Written by the background thread and read by the handler; error wins over result when both
	 * are set.
	 */
	String result = null;
	Exception error = null;

	private String url = "";
	private Context context = null;
	private Bundle params = null;
	private int requestCode = -1;
	private Type requestType = Type.GET;
	/**
	 * Set true only once connectivity is confirmed, and false again when the handler runs or the
	 * task is cancelled.
	 */
	boolean running = false;

	/**
	 * Public so callers can attach it after construction; cancellation sets it to null, which
	 * silences the handler's later callback.
	 */
	public ResponseListener listener = null;

	public enum Type {
		POST, GET, POST_WITH_FILE, POST_XML, POST_JSON
	}

	@Override
	protected final void onPostExecute(Object result) {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// The execute arguments are ignored; all inputs come from the constructor.
		return performRequest();
	}

	/**
	 * Created with the no-argument Handler, so it binds to the Looper of the constructing thread.
	 * The object must therefore be built on a thread that has one, normally the main thread, and
	 * the callbacks run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(final Message msg) {
			running = false;
			// With neither field set, or with no listener, nothing is called.
			if (error != null && listener != null) {
				listener.onFailure();

			} else if (result != null && listener != null) {
				listener.onSuccess(result);
			}
		}
	};

	public interface ResponseListener {

		/**
		 * Called with the response body when the request succeeded.
		 * 
		 * @param responseString
		 *            the response body
		 */
		void onSuccess(String responseString);

		void onFailure();
	}

	/**
	 * This form leaves context null, and performRequest uses context first, so only the
	 * five-argument constructor yields a runnable request.
	 */
	public AsyncHttpCommunication() {
		super();
	}

	public AsyncHttpCommunication(final Context context,
			final String fullUrlString, final Bundle params,
			final int requestCode, final Type requestType) {
		super();
		this.params = params;
		this.requestCode = requestCode;
		this.requestType = requestType;
		// The given URL string is passed through ServerUrls.resolve before being stored.
		this.url = ServerUrls.resolve(fullUrlString);
		this.context = context;
	}

	@Override
	protected final void onCancelled() {
		// Only the GET and form POST paths are aborted here. Shared state is then cleared, and the
		// listener, if present, is told of failure once before being dropped.
		if (requestType == Type.GET && getRequest != null) {
			getRequest.abort();
		} else if (requestType == Type.POST && postRequest != null) {
			postRequest.abort();
		}
		params = null;
		postRequest = null;
		getRequest = null;
		error = null;
		if (listener != null) {
			context.getString(R.string.async_task_error);
			listener.onFailure();
		}
		listener = null;
		running = false;
		super.onCancelled();
	}

	/**
	 * Always returns null. The outcome travels through result and error and the message sent at
	 * the end, which is sent whether or not the network was available.
	 */
	private Void performRequest() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isInternetAvailable = activeNetInfo != null
				&& activeNetInfo.isConnected();
		// With no active connected network, no request is made and error carries the localized
		// no-internet message.
		if ((isInternetAvailable)) {
			running = true;
			try {
				if (requestType == Type.GET) {
					result = httpGetRequest(url, params);
				} else if (requestType == Type.POST) {
					result = postForm(url, params);
				} else if (requestType == Type.POST_WITH_FILE) {
					result = postMultipart(url, params);
				} else if (requestType == Type.POST_XML) {
					// For XML and JSON the whole body is the string stored under "payparams";
					// other keys are ignored.
					String payload = params.getString("payparams");

					BasicHttpParams httpParams = new BasicHttpParams();
					// Connect and socket timeouts of 300000 ms, five minutes, apply only to the
					// XML path; the other paths use the client defaults.
					HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
					HttpConnectionParams.setSoTimeout(httpParams, 300000);
					httpClient = new DefaultHttpClient(httpParams);
					postRequest = new HttpPost(url);

					StringEntity xml = new StringEntity(payload, "UTF-8");
					postRequest.setEntity(xml);
					postRequest.addHeader("Accept", "application/xml");
					postRequest.addHeader("Content-Type", "application/xml");

					HttpResponse response = httpClient.execute(postRequest);
					// Any status other than 200 becomes an exception whose message is the
					// formatted status code, e.g. 404, and it ends up in error.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception(String.format(context.getString(R.string.async_task_request),
										response.getStatusLine().getStatusCode()));
					}
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");

				} else if (requestType == Type.POST_JSON) {
					String payload = params.getString("payparams");
					httpClient = new DefaultHttpClient();
					postRequest = new HttpPost(url);
					StringEntity se = new StringEntity(payload, "UTF-8");
					postRequest.setEntity(se);
					postRequest.addHeader("Accept", "application/json");
					postRequest.addHeader("Content-Type", "application/json");
					HttpResponse response = httpClient.execute(postRequest);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception(String.format(context.getString(R.string.async_task_request),
										response.getStatusLine().getStatusCode()));
					}
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");
				}
			} catch (UnknownHostException e) {
				// A host lookup failure is replaced by a fixed message; every other caught
				// exception is stored as thrown.
				error = new Exception("Connection to server failed.");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				error = e;
			} catch (ParseException e) {
				e.printStackTrace();
				error = e;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				error = e;
			} catch (IOException e) {
				e.printStackTrace();
				error = e;
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			} finally {
				// Shutting down the connection manager releases the client's connections whether
				// the request succeeded or threw.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} else {
			error = new Exception(
					context.getString(R.string.async_task_no_internet));
		}
		// The handler does not inspect what; any message triggers the callback.
		handler.sendEmptyMessage(1);
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private String postForm(final String url, final Bundle params)
			throws Exception {
		// Every Bundle key becomes one form field with its string value, in keySet order; a null
		// Bundle posts an empty form.
		ArrayList<BasicNameValuePair> arrPostParams = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (String k : params.keySet()) {
				if (params.containsKey(k)) {
					arrPostParams.add(new BasicNameValuePair(k, params
							.getString(k)));
				}
			}
		}
		httpClient = new DefaultHttpClient();
		postRequest = new HttpPost(url);
		postRequest.setEntity(new UrlEncodedFormEntity(arrPostParams));
		HttpResponse response = httpClient.execute(postRequest);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// ok
		} else {
			throw new Exception(String.format(context.getString(R.string.async_task_request),
							response.getStatusLine().getStatusCode()));
		}

		InputStream content = response.getEntity().getContent();

		String result = readStream(content);

		content.close();

		return result;
	}

	/**
	 * Image paths from the bundle are decoded and re-encoded. Every part, text included, is added
	 * through addPart.
	 */
	private String postMultipart(final String url, final Bundle params)
			throws Exception {

		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		if (params != null) {
			for (String k : params.keySet()) {
				if (params.containsKey(k)) {
					// uploadedFile holds an image file path; the image is decoded and sent as PNG
					// at quality 100 under the part name uploadedFile.
					if (k.equals("uploadedFile")) {
						// A failure decoding or compressing uploadedFile fails the request.
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(params
									.getString(k));
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
							byte[] data = bos.toByteArray();
							ByteArrayBody abv = new ByteArrayBody(data, k
									+ ".jpg");
							FormBodyPart fp = new FormBodyPart(k, abv);
							reqEntity.addPart(fp);
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}
					} else if (k.equals("profilePic") && !params.getString(k).equals("")) {
						// A non-empty profilePic path is decoded and re-encoded as JPEG at quality
						// 75.
						Bitmap bitmap = BitmapFactory.decodeFile(params
								.getString(k));
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
						byte[] data = bos.toByteArray();
						ByteArrayBody abv = new ByteArrayBody(data, k
								+ ".jpg");
						FormBodyPart fp = new FormBodyPart(k, abv);
						reqEntity.addPart(fp);
					} else {
						// Any other key lands here as a text part, and so does profilePic when its
						// value is empty: profilePic="" is sent as an empty text field.
						StringBody sp = new StringBody(params.getString(k));
						FormBodyPart fp = new FormBodyPart(k, sp);
						reqEntity.addPart(fp);
					}

				}
			}
		}
		httpClient = new DefaultHttpClient();
		postRequest = new HttpPost(url);
		postRequest.setEntity(reqEntity);

		HttpResponse response = httpClient.execute(postRequest);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// ok
		} else {
			throw new Exception(String.format(context.getString(R.string.async_task_request),
							response.getStatusLine().getStatusCode()));
		}

		InputStream content = response.getEntity().getContent();

		String result = readStream(content);

		content.close();

		return result;
	}

	private String httpGetRequest(final String url, final Bundle params)
			throws Exception {
		String query = "";
		String fullQuery = url;
		if (params != null) {
			for (String key : params.keySet()) {
				// The trimmed key is looked up again, so a key with surrounding spaces such as "
				// q" is not found and is dropped unless "q" also exists.
				String k = key.trim();
				if (params.containsKey(k)) {
					// Keys wrapped in angle brackets are sent without URL encoding
					if (k.startsWith("<") && k.endsWith(">")) {
						// E.g. key "<sig>" with value "a/b" yields "&sig=a/b", where normal
						// encoding would give "a%2Fb".
						query += "&" + k.replace("<", "").replace(">", "")
								+ "=" + params.getString(k);
					} else {
						// The one-argument encode uses the platform default charset and turns
						// spaces into "+".
						query += "&"
								+ k
								+ "="
								+ URLEncoder
										.encode(params.getString(k)) + "";
					}
				}
			}
			// With a null Bundle the URL is used as is; an empty Bundle still adds a bare "?".
			fullQuery = url + "?" + query;
		}

		httpClient = new DefaultHttpClient();
		getRequest = new HttpGet(fullQuery);
		HttpResponse response = httpClient.execute(getRequest);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// ok
		} else {
			throw new Exception(String.format(context.getString(R.string.async_task_request),
							response.getStatusLine().getStatusCode()));
		}
		InputStream content = response.getEntity().getContent();
		String result = readStream(content);
		content.close();
		return result;
	}

	/**
	 * Lines are rejoined with '\n' and the result is trimmed, so CRLF becomes LF and surrounding
	 * whitespace is lost. An IOException mid-read is thrown on. The stream is
	 * closed here, and callers close it a second time.
	 */
	private static String readStream(final InputStream is) throws IOException {
		// InputStreamReader without a charset decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + '\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString().trim();
	}
}
