/*
 * Receives push messages and starts MessageService at most once for each notification id. The id
 * is looked up in the local notification table, and only an id not seen before is passed on and
 * then recorded. The whole handler holds a lock on this instance, so two messages handled by the
 * same instance cannot both pass the check before the insert.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public class NotificationMessageHandler extends BaseMessageService {

    @Override
    public final void onMessageReceived(Bundle data) {

        synchronized (this) {
            String id = data.getString("notificationId");
            String content = data.getString("data");
            // Messages without a notificationId are ignored; a missing data payload is passed on
            // as null.
            if (id != null) {

                Context applicationContext = getApplicationContext();
                // Created lazily here because isHandled below reads NotificationDatabase.instance.
                if (NotificationDatabase.instance == null) {
                    NotificationDatabase.instance = new NotificationDatabase(applicationContext);
                }

                boolean handled = isHandled(id);
                if (! handled) {

                    Intent intent = new Intent(this, MessageService.class);
                    intent.putExtra("notificationId", id);
                    intent.putExtra("data", content);
                    startService(intent);

                    new NotificationUploader(this);

                    SQLiteDatabase db = NotificationDatabase.instance.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // Each new row gets the current maximum appNotifId plus one; for example, a
                    // maximum of 41 gives 42.
                    int appNotifId = NotificationDatabase.getMaxAppNotifId() + 1;
                    values.put("appNotifId", appNotifId);
                    values.put("id", id);
                    db.insert("notification", null, values);
                    NotificationDatabase.readAllIds();
                }
            }
        }
    }

    /**
     * Counts the notification rows whose id matches. Any match means the message was already
     * handled, and a null cursor counts as not handled.
     */
    private boolean isHandled(String id) {

        boolean handled = false;
        SQLiteDatabase db = NotificationDatabase.instance.getWritableDatabase();
        String selection = "id = ?";
        Cursor cursor = db.query("notification"
                , null, selection, new String[]{id}, null, null, null);
        if (cursor != null) {
            handled = cursor.getCount() > 0;
            cursor.close();
        }

        return handled;
    }

}
