/*
 * Digests UTF-8 text with the digest from newDigest and keeps only the leading number of bits
 * given to the constructor, under the inherited lock. The byte count is the bit count rounded up
 * to whole bytes, so 12 bits keep 2 bytes and 16 bits keep 2 bytes.
 */
package app.core;

import android.support.annotation.Keep;
import java.nio.charset.Charset;
import java.security.MessageDigest;

@Keep
public class TruncatedDigestHasher extends Hasher {
  private final int byteCount;
  private final int bitCount;
  private MessageDigest digest;

  public TruncatedDigestHasher(int bits) {
    int bytes = bits / 8;
    if(bits % 8 > 0) {
      bytes += 1;
    }

    this.byteCount = bytes;
    this.bitCount = bits;
  }

  @Override
  public byte[] hash(String text) {
    synchronized(this.lock) {
      this.digest = this.newDigest();
      if(this.digest != null) {
        this.digest.reset();
        this.digest.update(text.getBytes(Charset.forName("UTF-8")));
        byte[] fullDigest = this.digest.digest();
        byte[] result = new byte[fullDigest.length > this.byteCount?this.byteCount:fullDigest.length];
        System.arraycopy(fullDigest, 0, result, 0, result.length);
        if(this.bitCount % 8 > 0) {
          // Pack the bytes into a long, drop the surplus low bits and write it back.
          long packed = 0L;

          for(int i = 0; i < result.length; ++i) {
            if(i > 0) {
              packed <<= 8;
            }

            packed += (long)(result[i] & 255);
          }

          // For 12 bits, the 2 bytes are shifted right by 8 - 4 = 4, leaving the top 12 digest
          // bits right-aligned. When bits is a multiple of 8, this block is skipped.
          long shifted = packed >>> 8 - this.bitCount % 8;

          // Writes the shifted value back big-endian, starting from the last byte.
          for(int i = this.byteCount - 1; i >= 0; --i) {
            result[i] = (byte)((int)(shifted & 255L));
            shifted >>>= 8;
          }
        }

        return result;
      } else {
        return new byte[0];
      }
    }
  }
}
