/*
 * Hashes text by splitting it on single spaces and encoding each token's hashString compactly. It
 * then digests those bytes, under the inherited lock, with the digest from newDigest and keeps at
 * most the first 4 bytes. One token takes 4 bytes, two to four tokens take 2 bytes each, and five
 * or more take 1 byte each. If no digest is available, the result is an empty array.
 */
package app.core;

import android.support.annotation.Keep;
import java.security.MessageDigest;

@Keep
public class ShortDigestHasher extends Hasher {
  private MessageDigest digest;

  // Folds the high 16 bits onto the low 16 bits and returns them little-endian.
  byte[] toShortBytes(int value) {
    // For 0x12345678, the low half 0x5678 XOR the high half 0x1234 gives 0x444C, which is returned
    // as {0x4C, 0x44}.
    int folded = 65535 & value ^ (-65536 & value) >> 16;
    return new byte[]{(byte)folded, (byte)(folded >> 8)};
  }

  @Override
  public byte[] hash(String text) {
    String[] tokens = text.split(" ");
    byte[] encoded = this.encodeTokens(tokens);
    synchronized(this.lock) {
      this.digest = this.newDigest();
      if(this.digest != null) {
        this.digest.reset();
        this.digest.update(encoded);
        byte[] fullDigest = this.digest.digest();
        // Keeps the first 4 bytes, or fewer if the digest is shorter.
        byte[] result = new byte[fullDigest.length > 4?4:fullDigest.length];
        System.arraycopy(fullDigest, 0, result, 0, result.length);
        return result;
      } else {
        return new byte[0];
      }
    }
  }

  // XORs the four bytes of the value into one.
  byte foldByte(int value) {
    // For 0x12345678: 0x78 ^ 0x56 ^ 0x34 ^ 0x12 = 0x08. Sign extension from the shifts is dropped
    // by the byte cast.
    return (byte)(value & 255 ^ (value & 0xff00) >> 8 ^ (value & 16711680) >> 16 ^ (value & -16777216) >> 24);
  }

  byte[] encodeTokens(String[] tokens) {
    byte[] result;
    int i;
    if(tokens.length == 1) {
      result = WordTokenizer.intToBytes(WordTokenizer.hashString(tokens[0]));
    } else {
      byte folded;
      if(tokens.length < 5) {
        result = new byte[tokens.length * 2];

        for(i = 0; i < tokens.length; ++i) {
          byte[] shortBytes = this.toShortBytes(WordTokenizer.hashString(tokens[i]));
          result[i * 2] = shortBytes[0];
          result[i * 2 + 1] = shortBytes[1];
        }
      } else {
        result = new byte[tokens.length];

        for(i = 0; i < tokens.length; ++i) {
          folded = this.foldByte(WordTokenizer.hashString(tokens[i]));
          result[i] = folded;
        }
      }
    }

    return result;
  }
}
