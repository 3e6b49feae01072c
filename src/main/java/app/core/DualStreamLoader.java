package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.selberio.adsystem.network.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes an ImageModel by handing it to one of two encoders, picked by whether the model carries
 * a url or a file.
 */
public final class DualStreamLoader implements DataEncoder {

    private String cacheKey;

    private DataEncoder<InputStream> streamFetcher;
    private DataEncoder<ParcelFileDescriptor> fileFetcher;

    public DualStreamLoader() {
    }

    /**
     * Returns null when opening or decoding fails; the error is only printed, and the stream is
     * closed whichever way it ends.
     */
    public static Bitmap loadBitmap(Context context, String appId) {

        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = Network.openStream(context, appId);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {in.close();} catch (IOException ignore) {}
            }
        }

        return bitmap;
    }

    public static void scheduleExactAlarm(Context context, long time, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final int SYNCHRONOUS_ALARM_SYSTEM_TYPE = AlarmManager.RTC_WAKEUP; // real-time
        int alarmSystemType = SYNCHRONOUS_ALARM_SYSTEM_TYPE;

        // From KitKat on, set() may be batched and delivered late, so setExact keeps the alarm at
        // the requested time; earlier versions deliver set() exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(alarmSystemType, time, operation);
        }
        else {
            alarmManager.set(alarmSystemType, time, operation);
        }
    }

    public DualStreamLoader(DataEncoder<InputStream> streamFetcher, DataEncoder<ParcelFileDescriptor> fileFetcher) {
        this.streamFetcher = streamFetcher;
        this.fileFetcher = fileFetcher;
    }

    @Override
    public final String getCacheKey() {
        // Built once on first call and then reused; both fetchers must be set by then.
        if (cacheKey == null) {
            cacheKey = streamFetcher.getCacheKey() + fileFetcher.getCacheKey();
        }
        return cacheKey;
    }

    @Override
    public final boolean encode(Object model, OutputStream os) {
        // The model must be an ImageModel. A non-null url wins even when a file is also present.
        ImageModel data = (ImageModel) model;
        if (data.url != null) {
            return streamFetcher.encode(data.url, os);
        } else {
            return fileFetcher.encode(data.file, os);
        }
    }

}
