/*
 * Checks that CrashReportEncoder writes a well-formed protobuf stream. Several write calls share
 * one CodedOutputStream, and then a small walker parses the bytes back. The walker uses pos and
 * buf as its cursor, reads varints, 32-bit and length-delimited fields, and descends into
 * length-delimited fields that parse as nested messages, skipping the rest as raw bytes.
 */
package app.core;

import static org.junit.Assert.*;

import android.app.ActivityManager;

import com.crashlytics.android.core.CodedOutputStream;

import io.fabric.sdk.android.services.common.IdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportEncoderTest {
    private int pos;
    private byte[] buf;

    /**
     * Base-128 varint with the low bits first: each byte adds its low 7 bits, and a byte with the
     * top bit clear, which is non-negative as a Java byte, ends the value. For example, 0x96 0x01
     * gives 0x16 | 1<<7 = 150.
     */
    private long varint() {
        long v = 0;
        for (int s = 0; ; s += 7) {
            byte b = buf[pos++];
            v |= (long) (b & 0x7f) << s;
            if (b >= 0) return v;
        }
    }

    /** Walks fields up to end; length-delimited fields are walked as messages where they parse. */
    private boolean walk(int end, int depth) {
        while (pos < end) {
            int tag = (int) varint();
            // Field number 0 is never valid, so a zero tag means the bytes are not a message.
            if (tag >> 3 == 0) return false;
            // The low three bits hold the wire type, and only 0, 2 and 5 are accepted; any other
            // type fails the walk.
            switch (tag & 7) {
                case 0: varint(); break;
                case 5: pos += 4; break;
                case 2:
                    int len = (int) varint(), stop = pos + len;
                    if (stop > end) return false;
                    // If the contents do not parse as a message, as with a string, the cursor
                    // jumps to stop and the field counts as raw bytes.
                    if (!walk(stop, depth + 1)) pos = stop;
                    break;
                default: return false;
            }
        }
        // Succeeds only when the last field ends exactly at end.
        return pos == end;
    }

    private void assertParses(byte[] bytes) {
        buf = bytes;
        pos = 0;
        assertTrue(walk(bytes.length, 0));
    }

    /**
     * chain(10) nests 11 throwables in all, with the IllegalStateException "root" as the deepest
     * cause.
     */
    private static Throwable chain(int n) {
        Throwable t = new IllegalStateException("root");
        for (int i = 0; i < n; i++) t = new RuntimeException("level " + i, t);
        return t;
    }

    @Test
    public void sessionEventBytesMatchTheCountedSizes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CodedOutputStream cos = new CodedOutputStream(out);
        AppIdentifierHolder ids = new AppIdentifierHolder();
        // The final assertion shows that writing the session event empties this store.
        ids.store.write("dev-1");
        Thread other = new Thread("other");
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // The arguments include null map values, a line number of -2 and negative numbers, so
        // these edge cases must still encode into parsable bytes.
        CrashReportEncoder.writeSessionEvent(cos, 1234567890L, "crash", new TraceEntry(chain(10)),
                Thread.currentThread(), new Throwable().getStackTrace(), new Thread[]{other},
                Collections.singletonList(new StackTraceElement[]{new StackTraceElement("A", "b", null, -2)}),
                Collections.singletonMap("k", (String) null), ids, info, 1, "5.0", "ab-cd", 0.5f, -3, true, 100L, 200L);
        Map<IdManager.DeviceIdentifierType, String> devIds = new EnumMap<>(IdManager.DeviceIdentifierType.class);
        devIds.put(IdManager.DeviceIdentifierType.ANDROID_ID, "abc");
        CrashReportEncoder.writeDeviceInfo(cos, -1, null, 4, 1L << 40, 5L, false, devIds, 0, "maker", null);
        CrashReportEncoder.writeBinaryImage(cos, "id", "lib", "/p", "arm", "b1", -5, "u");
        CrashReportEncoder.writeKeyValueFlag(cos, "k", "v", true);
        CrashReportEncoder.writeUserInfo(cos, null, "n", null);
        cos.flush();
        assertParses(out.toByteArray());
        assertNull(ids.store.read());
    }
}
