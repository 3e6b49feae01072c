package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.selberio.adsystem.network.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes an ImageVideoWrapper by handing it to one of two encoders, picked by whether the model carries
 * a stream or a file descriptor.
 */
public final class DualStreamLoader implements Encoder {

    private String cacheKey;

    private Encoder<InputStream> streamEncoder;
    private Encoder<ParcelFileDescriptor> fileDescriptorEncoder;

    public DualStreamLoader() {
    }

    /**
     * Returns null when opening or decoding fails; the error is only printed, and the stream is
     * closed whichever way it ends.
     */
    public static Bitmap loadBitmap(Context context, String url) {

        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = Network.openStream(context, url);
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
        int alarmSystemType = AlarmManager.RTC_WAKEUP; // real-time

        // From KitKat on, set() may be batched and delivered late, so setExact keeps the alarm at
        // the requested time; earlier versions deliver set() exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(alarmSystemType, time, operation);
        }
        else {
            alarmManager.set(alarmSystemType, time, operation);
        }
    }

    public DualStreamLoader(Encoder<InputStream> streamEncoder, Encoder<ParcelFileDescriptor> fileDescriptorEncoder) {
        this.streamEncoder = streamEncoder;
        this.fileDescriptorEncoder = fileDescriptorEncoder;
    }

    @Override
    public final String getId() {
        // Built once on first call and then reused; both encoders must be set by then.
        if (cacheKey == null) {
            cacheKey = streamEncoder.getId() + fileDescriptorEncoder.getId();
        }
        return cacheKey;
    }

    @Override
    public final boolean encode(Object model, OutputStream os) {
        // The model must be an ImageVideoWrapper. A non-null stream wins even when a file descriptor is also present.
        ImageVideoWrapper data = (ImageVideoWrapper) model;
        if (data.getStream() != null) {
            return streamEncoder.encode(data.getStream(), os);
        } else {
            return fileDescriptorEncoder.encode(data.getFileDescriptor(), os);
        }
    }

}
