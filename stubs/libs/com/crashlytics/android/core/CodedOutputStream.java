// Stand-in for the crash-report library's protobuf writer (no registry serves it at the version
// this code was built on). Members the code calls only, under protobuf's names.
package com.crashlytics.android.core;

import java.io.IOException;
import java.io.OutputStream;

import app.core.EncodedString;

/** Writes protobuf wire format through a 4096-byte buffer. */
public final class CodedOutputStream {
    /** the buffer */
    public final byte[] buffer = new byte[4096];
    /** position in the buffer */
    public int position;
    private final OutputStream out;

    public CodedOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the buffered bytes out. */
    public void refreshBuffer() throws IOException {
        out.write(buffer, 0, position);
        position = 0;
    }

    public void flush() throws IOException {
        refreshBuffer();
        out.flush();
    }

    private void writeByte(int b) throws IOException {
        if (position == buffer.length) refreshBuffer();
        buffer[position++] = (byte) b;
    }

    /** raw varint32 (a negative value as its 32-bit unsigned form) */
    public void writeRawVarint32(int value) throws IOException {
        while ((value & ~0x7f) != 0) {
            writeByte((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /** raw varint64 */
    public void writeRawVarint64(long value) throws IOException {
        while ((value & ~0x7fL) != 0) {
            writeByte((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        writeByte((int) value);
    }

    /** uint32 field */
    public void writeUInt32(int field, int value) throws IOException {
        writeRawVarint32(field << 3);
        writeRawVarint32(value);
    }

    /** bytes field */
    public void writeBytes(int field, EncodedString value) throws IOException {
        writeRawVarint32((field << 3) | 2);
        writeRawVarint32(value.bytes.length);
        for (byte b : value.bytes) writeByte(b);
    }

    /** size of a raw varint32 */
    public static int computeRawVarint32Size(int value) {
        if ((value & (~0 << 7)) == 0) return 1;
        if ((value & (~0 << 14)) == 0) return 2;
        if ((value & (~0 << 21)) == 0) return 3;
        if ((value & (~0 << 28)) == 0) return 4;
        return 5;
    }

    /** size of a uint64 field */
    public static int computeUInt64Size(int field, long value) {
        int size = 1;
        while ((value & ~0x7fL) != 0) {
            size++;
            value >>>= 7;
        }
        return computeRawVarint32Size(field << 3) + size;
    }
}
