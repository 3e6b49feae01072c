/*
 * Produces a 64-bit hash of a byte array. It picks one mixing routine by length (up to 32, 33 to
 * 64, or over 64 bytes), then combines that value with the first and last eight bytes through
 * hashCombine. The routines read little-endian 64-bit words, using readPartialBytes for a tail
 * under eight bytes. No state is kept, so calls are independent.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Computes 64-bit hashes of byte arrays.
 */
public class ByteHasher {
    private static long shiftMix(long val) {
        return val ^ (val >>> 47);
    }

    private static long hashCombine(long k, final long v) {
        final long kMul = -4132994306676758123L;
        long a = (k ^ v) * kMul;
        a ^= (a >>> 47);
        long b = (k ^ a) * kMul;
        b ^= (b >>> 47);
        b *= kMul;
        return b;
    }

    private static long readLongLE(byte[] data, int offset) {
        // Wrapping with length 8 throws IndexOutOfBoundsException when fewer than eight bytes
        // follow offset, so callers must keep every read in range.
        final ByteBuffer buffer = ByteBuffer.wrap(data, offset, 8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return buffer.getLong();
    }

    private static long hash33To64(byte[] src) {
        final long k0 = -6505348102511208375L;
        final long k1 = -4288712594273399085L;

        final int len = src.length;

        // Only called for lengths 33 to 64, so the fixed offset 24 and the reads from len - 32
        // onward stay inside the array.
        long z = readLongLE(src, 24);
        long a = readLongLE(src, 0) + (len + readLongLE(src, len - 16)) * k0;
        long b = Long.rotateRight(a + z, 52);
        long c = Long.rotateRight(a, 37);
        a += readLongLE(src, 8);
        c += Long.rotateRight(a, 7);
        a += readLongLE(src, 16);
        long vf = a + z;
        long vs = Long.rotateRight(a, 31) + b + c;

        a = readLongLE(src, 16) + readLongLE(src, len - 32);
        z = readLongLE(src, len - 8);
        b = Long.rotateRight(a + z, 52);
        c = Long.rotateRight(a, 37);
        a += readLongLE(src, len - 24);
        c += Long.rotateRight(a, 7);
        a += readLongLE(src, len - 16);
        long wf = a + z;
        long ws = Long.rotateRight(a, 31) + b + c;

        long r = shiftMix((vf + ws) * k1 + (wf + vs) * k0);
        return shiftMix(r * k0 + vs) * k1;
    }

    private static void weakHashPair(byte[] src, int offset, long a, long b, long[] hash) {
        long w = readLongLE(src, offset);
        long x = readLongLE(src, offset + 8);
        long y = readLongLE(src, offset + 16);
        long z = readLongLE(src, offset + 24);

        a += w;
        b = Long.rotateRight(b + a + z, 51);
        long c = a;
        a += x;
        a += y;
        b += Long.rotateRight(a, 23);
        // Results go into the caller's two-element array, and callers pass their own h or w here.
        // This works because the arguments were already evaluated before the array is overwritten.
        hash[0] = a + z;
        hash[1] = b + c;
    }

    public static long hash64(final byte[] src) {
        final int size = src.length;
        final long k0 = -6505348102511208375L;
        final long seed = -1397348546323613475L;

        long h;
        if (size <= 32)
            h = hash0To32(src, seed);
        else if (size <= 64)
            h = hash33To64(src);
        else
            h = hashOver64(src);

        // Arrays shorter than eight bytes use k0 for a. An eight-byte array reads a but still uses
        // k0 for b, since b needs nine bytes.
        long a = size >= 8 ? readLongLE(src, 0) : k0;
        long b = size >= 9 ? readLongLE(src, size - 8) : k0;
        long c = hashCombine(h + b, a);

        // Results 0 and 1 are mapped to -2 and -1.
        return (c == 0) || (c == 1) ? c - 2 : c;
    }

    private static long readPartialBytes(byte[] src, int offset, int len) {
        int bytes = Math.min(len, 8);
        long value = 0L;
        // Builds a little-endian value from up to eight bytes, e.g. bytes 0x01, 0x02 give 0x0201.
        for (int i = 0; i < bytes; i++)
            value = value | ((src[offset + i] & 0xffL) << (i * 8));
        return value;
    }

    private static long hashOver64(byte[] src) {
        final long kShiftMul = -8261664234251669945L;

        final long k0 = -6505348102511208375L;

        final int size = src.length;
        long x = readLongLE(src, 0);
        long y = readLongLE(src, size - 16) ^ 0x8D58AC26AFE12E47L;
        long z = readLongLE(src, size - 56) ^ 0xa5b85c5e198ed849L;

        long[] h = new long[2];
        long[] w = new long[2];

        weakHashPair(src, size - 64, size, y, h);
        weakHashPair(src, size - 32, size * kShiftMul, k0, w);

        z += shiftMix(h[1]) * kShiftMul;
        x = (Long.rotateRight(z + x, 39) * kShiftMul);
        y = (Long.rotateRight(y, 33) * kShiftMul);

        // n is size - 1 rounded down to a multiple of 64, so the loop runs n / 64 times and at
        // least once. Size 65 or 128 gives 64 (one pass), and size 129 gives 128 (two passes).
        int n = (size - 1) & ~63;
        int offset = 0;

        do {
            x = (Long.rotateRight(x + y + h[0] + readLongLE(src, offset + 16), 37) * kShiftMul);
            y = (Long.rotateRight(y + h[1] + readLongLE(src, offset + 48), 42) * kShiftMul);

            x ^= w[1];
            y ^= h[0];
            z = Long.rotateRight(z ^ w[0], 33);

            weakHashPair(src, offset, h[1] * kShiftMul, x + w[0], h);
            weakHashPair(src, offset + 32, z + w[1], y, w);

            long tmp = x;
            x = z;
            z = tmp;

            offset += 64;
            n -= 64;
        } while (n != 0);

        return hashCombine(hashCombine(h[0], w[0]) + shiftMix(y) * kShiftMul + z,
                hashCombine(h[1], w[1]) + x);
    }

    private static long hash0To32(byte[] src, long seed) {
        final long kMul = -4132994306676758123L;
        // size is the length rounded down to whole eight-byte words and rest is the leftover
        // bytes, e.g. length 13 gives 8 and 5. An empty array skips both the loop and the tail.
        final int size = src.length & ~0x7;
        final int rest = src.length & 0x7;
        long val = seed ^ (src.length * kMul);

        for (int i = 0; i < size; i += 8)
            val = (val ^ (shiftMix(readLongLE(src, i) * kMul) * kMul)) * kMul;
        if (rest != 0)
            val = (val ^ readPartialBytes(src, size, rest)) * kMul;

        val = shiftMix(val) * kMul;
        val = shiftMix(val);

        return val;
    }


}
