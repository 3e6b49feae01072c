/*
 * Sets the two decorated notification styles added in API level 24 through the support library's
 * builder accessor; each call replaces any style already set on the underlying platform builder.
 */
package app.core;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.support.v4.app.NotificationBuilderWithBuilderAccessor;

/**
 * Applies the decorated notification styles of API level 24 to a notification builder.
 */
@TargetApi(Build.VERSION_CODES.N) class NotificationStyleCompat {

  /**
   * Sets {@link Notification.DecoratedCustomViewStyle} on the builder.
   */
  public static void setDecoratedCustomViewStyle(NotificationBuilderWithBuilderAccessor builder) {
    // Needs API 24 at runtime, because TargetApi only silences lint.
    builder.getBuilder().setStyle(new Notification.DecoratedCustomViewStyle());
  }

  /**
   * Sets {@link Notification.DecoratedMediaCustomViewStyle} on the builder.
   */
  public static void setDecoratedMediaCustomViewStyle(NotificationBuilderWithBuilderAccessor builder) {
    // Same pattern as above, with the media style class.
    builder.getBuilder().setStyle(new Notification.DecoratedMediaCustomViewStyle());
  }
}
