/*
 * Compares two helpers with reference results: LongMath.positiveMod against Long.remainderUnsigned
 * for every pairing of edge-case values, and ByteHasher.hash64 for repeatable, distinct results
 * across lengths either side of its size branches.
 */
package app.core;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class UtilityPartsTest {
    @Test
    public void positiveModTreatsNegativeDividendsAsUnsigned() {
        long[] dividends = {-1L, Long.MIN_VALUE, -7L, 0L, Long.MAX_VALUE};
        long[] divisors = {1L, 3L, 10L, (1L << 62) + 1, Long.MAX_VALUE - 1, Long.MAX_VALUE};
        for (long d : dividends)
            for (long m : divisors)
                assertEquals(d + " mod " + m, Long.remainderUnsigned(d, m), LongMath.positiveMod(d, m));
    }

    @Test
    public void hash64CoversEveryLengthBranch() {
        Set<Long> seen = new HashSet<>();
        for (int len : new int[]{0, 1, 4, 8, 9, 16, 17, 32, 33, 64, 65, 128, 200}) {
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) data[i] = (byte) (i * 31 + 7);
            long h = ByteHasher.hash64(data);
            // A clone shows the hash depends on the content, not on which array object is passed.
            assertEquals(h, ByteHasher.hash64(data.clone()));
            assertTrue(seen.add(h));
        }
    }
}
