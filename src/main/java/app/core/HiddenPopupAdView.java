/*
 * Hosts an HTML ad renderer's view in a 1x1 popup window placed just off the top-left corner of
 * the activity's decor view, so the view sits in a live window but cannot be seen. onBeforeLoad
 * builds the popup, and both cleanup and release tear it down through dismissPopup. The lock and
 * the destroyed flag are shared so that once teardown has begun, no later load creates a new
 * popup.
 */
package app.core;

import android.support.annotation.Keep;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

@TargetApi(Build.VERSION_CODES.KITKAT)
@Keep
public class HiddenPopupAdView
        extends HtmlAdRenderer {
    /**
     * Holds the popup only between a successful show and teardown; it is read and written under
     * lock.
     */
    private PopupWindow popupWindow;
    /**
     * Set by dismissPopup and never cleared, so a load that runs after teardown skips creating the
     * popup.
     */
    private boolean destroyed = false;
    private Object lock = new Object();

    HiddenPopupAdView(Context context, AdRenderResult.LoadInfo requestConfig, AdViewContext adContext,
                      AdRendererSelector.RendererListener listener) {
        super(context, requestConfig, adContext, listener);
    }

    private void dismissPopup() {
        synchronized (lock) {
            destroyed = true;
            // With a destroyed activity the reference is just dropped, without calling dismiss.
            if (context instanceof Activity &&
                    ((Activity) context).isDestroyed()) {
                popupWindow = null;
            }
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        }
    }

    @Override
    protected void onBeforeLoad() {
        Window window = null;
        if (context instanceof Activity) {
            window = ((Activity) context).getWindow();
        }
        if (window != null &&
                window.getDecorView() != null) {
            // A destroyed activity gets no popup, so nothing is attached to a dead window.
            if (((Activity) context).isDestroyed()) {
                return;
            }

            // Container layout
            FrameLayout containerView = new FrameLayout(context);
            containerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The ad view fills the container, so the popup's 1x1 size is all of it that shows.
            containerView.addView(adView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            // If it hasn't been destroyed yet
            synchronized (lock) {
                // This check and the popup creation share the lock with dismissPopup, so a release
                // running at the same moment either comes first and blocks creation, or comes
                // after and dismisses the new popup.
                if (!destroyed) {
                    // Width and height are both 1 pixel, and the popup does not take focus.
                    popupWindow = new PopupWindow(containerView, 1, 1, false);
                    popupWindow.setOutsideTouchable(true);
                    // Clipping is off so the popup may sit at -1,-1, outside the screen bounds.
                    popupWindow.setClippingEnabled(false);

                    DebugLogger.debug("Displaying the 1x1 popup off the screen.");
                    // On failure the field is cleared, so dismissPopup later finds nothing to
                    // dismiss.
                    try {
                        // show the 1x1 popup off the screen
                        popupWindow.showAtLocation(window.getDecorView(), Gravity.NO_GRAVITY, -1, -1);
                    } catch (Exception e) {
                        // apparently this can throw an exception
                        popupWindow = null;
                    }
                }
            }
        }
    }

    @Override
    protected void cleanup(int error) {
        // The popup is dismissed before the base class cleans up.
        dismissPopup();
        super.cleanup(error);
    }

    @Override
    public void release() {
        dismissPopup();
        super.release();
    }
}
