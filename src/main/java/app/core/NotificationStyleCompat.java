package app.core;

import android.annotation.TargetApi;
import android.app.Notification;

/**
 * Applies the decorated notification styles of API level 24 to a notification builder.
 */
@TargetApi(24) class NotificationStyleCompat {

  /**
   * Sets {@link Notification.DecoratedCustomViewStyle} on the builder.
   */
  public static void setDecoratedCustomViewStyle(NotificationBuilderHolder builder) {
    builder.getBuilder().setStyle(new Notification.DecoratedCustomViewStyle());
  }

  /**
   * Sets {@link Notification.DecoratedMediaCustomViewStyle} on the builder.
   */
  public static void setDecoratedMediaCustomViewStyle(NotificationBuilderHolder builder) {
    builder.getBuilder().setStyle(new Notification.DecoratedMediaCustomViewStyle());
  }
}
