/*
 * Decides whether a WebView ad actually drew content by repeatedly rendering the WebView into a
 * bitmap and sampling its pixels. loadResponse installs a ContentCheckWebViewClient and loads the
 * HTML, and schedule posts this Runnable on the main looper after delayMs. Each run starts a
 * BitmapFillDetector: onPreExecute draws the WebView on the UI thread, detectFill samples the
 * bitmap in the background, and finishDetection either reports completion through the load
 * listener or posts another run. Callers read stopped and fillDetected after completion.
 */
package app.core;

import android.support.annotation.Keep;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.request.AdResponseParcel;

@Keep
public class WebViewContentChecker implements Runnable {
    private final long delayMs;
    protected final AdViewContext adView;
    private AdWebViewClient.LoadListener callback;
    private final Handler handler;
    protected boolean fillDetected;
    /**
     * Checks still allowed, reduced by one per finished detection. With the defaults of 50 checks
     * and 200 ms, the 49 reposts alone add about 9.8 s before a blank page is reported.
     */
    private long retriesLeft;
    protected boolean stopped;
    private final int viewHeight;
    private final int viewWidth;

    protected final class BitmapFillDetector extends AsyncTask {
        private Bitmap bitmap;
        private final WebView webView;

        public BitmapFillDetector(WebView webview) {
            this.webView = webview;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return detectFill((Void[]) objects);
        }

        @Override
        protected final void onPostExecute(Object result) {
            finishDetection((Boolean) result);
        }

        @Override
        protected final synchronized void onPreExecute() {
            // The bitmap uses the requested size, not the WebView's own layout. Drawing happens
            // here because AsyncTask runs onPreExecute on the UI thread, where views must be
            // touched.
            this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            this.webView.setVisibility(View.VISIBLE);
            this.webView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.UNSPECIFIED));
            this.webView.layout(0, 0, viewWidth, viewHeight);
            Canvas canvas = new Canvas(this.bitmap);
            this.webView.draw(canvas);
            this.webView.invalidate();
        }

        // Samples the rendered bitmap on a 10-pixel grid and counts non-transparent pixels.
        protected final synchronized Boolean detectFill(Void... params) {
            boolean detected = false;
            synchronized (this) {
                int width = this.bitmap.getWidth();
                int height = this.bitmap.getHeight();
                if (!(width == 0 || height == 0)) {
                    int filledPixels = 0;
                    for (int x = 0; x < width; x += 10) {
                        for (int y = 0; y < height; y += 10) {
                            if (this.bitmap.getPixel(x, y) != 0) {
                                filledPixels++;
                            }
                        }
                    }
                    // Any pixel other than ARGB 0 counts, including opaque black. Dividing the
                    // area by 100 roughly matches the number of grid samples, so the test asks
                    // whether more than 10% of the samples are filled. For example, a 320×50
                    // bitmap gives 160 samples and a divisor of 160, so at least 17 filled samples
                    // are needed.
                    if (((double) filledPixels) / (((double) (width * height)) / 100.0d) > 0.1d) {
                        detected = true;
                    }
                }
            }
            return detected;
        }

        protected final void finishDetection(Boolean result) {
            WebViewContentChecker.this.retriesLeft = WebViewContentChecker.this.retriesLeft - 1;
            // Completion is reported when content was found, the checker was stopped, or the
            // checks ran out. fillDetected takes this run's result, so a stop records false unless
            // this run found content.
            if (result.booleanValue() || WebViewContentChecker.this.isStopped() || WebViewContentChecker.this.retriesLeft <= 0) {
                WebViewContentChecker.this.fillDetected = result.booleanValue();
                WebViewContentChecker.this.callback.onLoadComplete(WebViewContentChecker.this.adView, true);
                return;
            }
            if (WebViewContentChecker.this.retriesLeft > 0) {
                if (DebugLogger.isLoggable(Log.VERBOSE)) {
                    DebugLogger.debug("Ad not detected, scheduling another run.");
                }
                // Reposts this Runnable, so the next run draws a fresh bitmap after delayMs.
                WebViewContentChecker.this.handler.postDelayed(WebViewContentChecker.this, WebViewContentChecker.this.delayMs);
            }
        }
    }

    public WebViewContentChecker(AdWebViewClient.LoadListener callback, AdViewContext adView, int width, int height) {
        this(callback, adView, width, height, 200, 50);
    }

    public WebViewContentChecker(AdWebViewClient.LoadListener callback, AdViewContext adView, int width, int height, long delayMs, long retriesLeft) {
        this.delayMs = delayMs;
        this.retriesLeft = retriesLeft;
        this.handler = new Handler(Looper.getMainLooper());
        this.adView = adView;
        this.callback = callback;
        this.stopped = false;
        this.fillDetected = false;
        this.viewHeight = height;
        this.viewWidth = width;
    }

    @Override
    public void run() {
        // A null adView or a stop ends polling at once by reporting completion without drawing.
        if (this.adView == null || isStopped()) {
            this.callback.onLoadComplete(this.adView, true);
        } else {
            new BitmapFillDetector(this.adView.getWebView()).execute(new Void[0]);
        }
    }

    public void schedule() {
        this.handler.postDelayed(this, this.delayMs);
    }

    /**
     * stopped is read and written under the instance lock, so a stop from another thread is seen
     * by the next run or finishDetection.
     */
    public synchronized void stop() {
        this.stopped = true;
    }

    public void loadResponse(AdResponseParcel adResponse) {
        // Each load installs a new ContentCheckWebViewClient that is given this checker, the view
        // and the response's passback URL.
        loadHtml(adResponse, new ContentCheckWebViewClient(this, this.adView, adResponse.passbackUrl));
    }

    public boolean isFillDetected() {
        return this.fillDetected;
    }

    public void loadHtml(AdResponseParcel adResponse, ContentCheckWebViewClient webViewClient) {
        this.adView.setWebViewClient(webViewClient);
        // A null or empty baseUrl loads with a null base URL. Any other value first goes through
        // Services.getUtils().getBaseUrl.
        this.adView.loadDataWithBaseURL(TextUtils.isEmpty(adResponse.baseUrl) ? null : Services.getUtils().getBaseUrl(adResponse.baseUrl), adResponse.body, "text/html", "UTF-8", null);
    }

    public synchronized boolean isStopped() {
        return this.stopped;
    }
}
