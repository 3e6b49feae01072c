// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package app.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/** The ad web view's chrome client: shows a page's full-screen view over the activity. */
public class BaseChromeClient extends WebChromeClient {
    private final AdViewContext adView;
    private View customView;
    private CustomViewCallback callback;

    public BaseChromeClient(AdViewContext adView) {
        this.adView = adView;
    }

    protected void showCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (!(adView.getContext() instanceof Activity) || customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Activity activity = (Activity) adView.getContext();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(requestedOrientation);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customView = view;
        this.callback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        showCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
    }

    @Override
    public void onHideCustomView() {
        if (customView != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
            customView = null;
            callback.onCustomViewHidden();
        }
    }
}
