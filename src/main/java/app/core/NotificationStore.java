/*
 * Holds two unrelated roles. Its static helpers store pending actions, each one a CallArgs with an
 * action name, a notification id and a Bundle, in the content provider's pendingActions table. The
 * Bundle is flattened to bytes through a Parcel on save and rebuilt on load. Rows are upserted by
 * notification id and can be read or deleted by action, or deleted by id. Its instance side is a
 * Glide ResourceDecoder that turns the next frame of a GifFrameDecoder into a BitmapResource
 * backed by the given BitmapPool.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class NotificationStore implements ResourceDecoder {

  public NotificationStore() {
  }

  /**
   * Upsert keyed on notification_id: an existing row gets its action and extras overwritten,
   * otherwise a new row is inserted. Returns false only when the byte stream throws IOException. A
   * null extras Bundle is not handled here.
   */
  public static boolean saveNotification(Context context, CallArgs callArgs) {
    try {
      ContentValues values = new ContentValues();
      values.put("action", callArgs.method);
      values.put("notification_id", callArgs.arg);
      Bundle extras = callArgs.extras;
      Parcel parcel = Parcel.obtain();
      extras.writeToParcel(parcel, 0);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      bytes.write(parcel.marshall());
      parcel.recycle();
      byte[] parcelBytes = bytes.toByteArray();
      bytes.close();
      values.put("extra_data", parcelBytes);

      final String selection = "notification_id = ?";
      final String[] selectionArgs = { String.valueOf(callArgs.arg) };
      int affectedCount =
          context.getContentResolver().update(ProviderContract.ProviderUris.pendingActionsUri,
              values, selection, selectionArgs);
      if (affectedCount == 0) {
        context.getContentResolver().insert(ProviderContract.ProviderUris.pendingActionsUri, values);
      }
      return true;
    } catch (IOException e) {
      CrashLogger.touch();
      return false;
    }
  }

  /**
   * The action string is used both to filter rows and as the method of each rebuilt CallArgs. Rows
   * come back in the provider's order, and an empty list is returned when the cursor is null.
   */
  public static ArrayList<CallArgs> loadNotifications(Context context, String method) {
    ArrayList<CallArgs> callArgsList = new ArrayList<>();

    final String notificationSelection = "action = ?";
    final String[] notificationSelectionArgs = { String.valueOf(method) };
    Cursor cursor =
        context.getContentResolver().query(ProviderContract.ProviderUris.pendingActionsUri, null,
            notificationSelection, notificationSelectionArgs, null);

    if (cursor != null) {
      while (cursor.moveToNext()) {
        byte[] extras = cursor.getBlob(cursor.getColumnIndex("extra_data"));
        String notificationId = cursor.getString(cursor.getColumnIndex("notification_id"));

        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the read position at the end of the data, so it must be reset to 0
        // before readBundle or nothing is read.
        parcel.unmarshall(extras, 0, extras.length);
        parcel.setDataPosition(0);
        Bundle bundle = parcel.readBundle();
        parcel.recycle();

        CallArgs callArgs = new CallArgs(method, notificationId, bundle);
        callArgsList.add(callArgs);
      }
      cursor.close();
    }

    return callArgsList;
  }

  /**
   * Removes every row with this notification id; the id is compared as text.
   */
  public static void deleteNotificationById(Context context, final String id) {
    final String pendingActionselection = "notification_id = ?";
    context.getContentResolver()
        .delete(ProviderContract.ProviderUris.pendingActionsUri, pendingActionselection,
            new String[] { String.valueOf(id) });
  }

  /**
   * Removes every pending action recorded under this action name.
   */
  public static void deleteNotificationsByAction(Context context, final String method) {
    final String selection = "action = ?";
    context.getContentResolver()
        .delete(ProviderContract.ProviderUris.pendingActionsUri, selection,
            new String[] { String.valueOf(method) });
  }

  private BitmapPool bitmapPool;

  public NotificationStore(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  /**
   * Glide uses this string as part of the cache key for decoded resources.
   */
  @Override public final String getId() {
    return "GifFrameResourceDecoder.com.bumptech.glide.load.resource.gif";
  }

  /**
   * source must be a GifFrameDecoder, or the cast throws. width and height are ignored. When no
   * next frame is available the result is null.
   */
  @Override public final Resource decode(Object source, int width, int height)
      throws IOException {
    Bitmap next = ((GifFrameDecoder) source).getNextFrame();
    return next == null ? null : new BitmapResource(next, bitmapPool);
  }
}
