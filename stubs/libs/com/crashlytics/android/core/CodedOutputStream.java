// Stand-in for the crash-report library's protobuf writer (no registry serves it at the version
// this code was built on, nor under these member names). Members the code calls only.
package com.crashlytics.android.core;

import java.io.IOException;
import java.io.OutputStream;

import app.core.EncodedString;

/** Writes protobuf wire format through a 4096-byte buffer. */
public final class CodedOutputStream {
    /** the buffer */
    public final byte[] ˏ = new byte[4096];
    /** position in the buffer */
    public int ॱ;
    private final OutputStream out;

    public CodedOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the buffered bytes out. */
    public void ˏ() throws IOException {
        out.write(ˏ, 0, ॱ);
        ॱ = 0;
    }

    public void flush() throws IOException {
        ˏ();
        out.flush();
    }

    private void writeByte(int b) throws IOException {
        if (ॱ == ˏ.length) ˏ();
        ˏ[ॱ++] = (byte) b;
    }

    /** raw varint32 (a negative value as its 32-bit unsigned form) */
    public void ˊ(int value) throws IOException {
        while ((value & ~0x7f) != 0) {
            writeByte((value & 0x7f) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /** raw varint64 */
    public void ˎ(long value) throws IOException {
        while ((value & ~0x7fL) != 0) {
            writeByte((int) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        writeByte((int) value);
    }

    /** uint32 field */
    public void ˎ(int field, int value) throws IOException {
        ˊ(field << 3);
        ˊ(value);
    }

    /** bytes field */
    public void ˏ(int field, EncodedString value) throws IOException {
        ˊ((field << 3) | 2);
        ˊ(value.bytes.length);
        for (byte b : value.bytes) writeByte(b);
    }

    /** size of a raw varint32 */
    public static int ॱ(int value) {
        if ((value & (~0 << 7)) == 0) return 1;
        if ((value & (~0 << 14)) == 0) return 2;
        if ((value & (~0 << 21)) == 0) return 3;
        if ((value & (~0 << 28)) == 0) return 4;
        return 5;
    }

    /** size of a uint64 field */
    public static int ˎ(int field, long value) {
        int size = 1;
        while ((value & ~0x7fL) != 0) {
            size++;
            value >>>= 7;
        }
        return ॱ(field << 3) + size;
    }
}
