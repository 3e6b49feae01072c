/*
 * Forwards scrolling, accessibility-delegate and window-inset calls straight to View methods
 * available from API level 14.
 */
package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) class ViewCompatIcs {
  public static boolean canScrollVertically(View v, int direction) {
    return v.canScrollVertically(direction);
  }

  public static boolean canScrollHorizontally(View v, int direction) {
    return v.canScrollHorizontally(direction);
  }

  /**
   * The delegate arrives as Object, so any other type throws ClassCastException.
   */
  public static void setAccessibilityDelegate(View v, Object delegate) {
    v.setAccessibilityDelegate((View.AccessibilityDelegate) delegate);
  }

  public static void setFitsSystemWindows(View v, boolean fitSystemWindows) {
    v.setFitsSystemWindows(fitSystemWindows);
  }
}
