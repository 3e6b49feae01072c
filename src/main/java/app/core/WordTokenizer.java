/*
 * Splits text into word tokens and hashes strings. The tokenizer walks the text by code point.
 * Runs of letters, digits and combining marks form words, each CJK letter is emitted as its own
 * token, and any other character ends the current word. hashString runs Checksum.compute over a
 * string's UTF-8 bytes and is used by ShingleSketcher and both hashers; intToBytes writes an int
 * little-endian.
 */
package app.core;

import android.support.annotation.Keep;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

@Keep
public class WordTokenizer {
  /**
   * A code point must be both a letter and in one of the listed blocks or ranges, so non-letter
   * symbols in those blocks are not treated as CJK letters.
   */
  static boolean isCjkLetter(int codePoint) {
    return Character.isLetter(codePoint) && (isCjkBlock(UnicodeBlock.of(codePoint)) || isHalfwidthKatakana(codePoint));
  }

  private static boolean isCjkBlock(UnicodeBlock block) {
    return block == UnicodeBlock.BOPOMOFO || block == UnicodeBlock.BOPOMOFO_EXTENDED || block == UnicodeBlock.CJK_COMPATIBILITY || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || block == UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS || block == UnicodeBlock.HANGUL_JAMO || block == UnicodeBlock.HANGUL_SYLLABLES || block == UnicodeBlock.HIRAGANA || block == UnicodeBlock.KATAKANA || block == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
  }

  public static String[] tokenize(String text) {
    return tokenizeWithQuotes(text, false);
  }

  // Splits into words; each CJK letter becomes its own token.
  public static String[] tokenizeWithQuotes(String text, boolean keepApostrophes) {
    // Null input returns null, not an empty array.
    if(text == null) {
      return null;
    } else {
      ArrayList tokens = new ArrayList();
      char[] chars = text.toCharArray();
      int length = text.length();
      int wordStart = 0;
      int index = 0;
      boolean inWord = false;

      while(index < length) {
        // Stepping by charCount keeps surrogate pairs together, so a supplementary ideograph is
        // read as one code point.
        int codePoint = Character.codePointAt(chars, index);
        int charCount = Character.charCount(codePoint);
        if(isCjkLetter(codePoint)) {
          // A CJK letter first closes any open word, so "ab中" yields "ab" and then "中".
          if(inWord) {
            tokens.add(new String(chars, wordStart, index - wordStart));
            inWord = false;
          }

          tokens.add(new String(chars, index, charCount));
        } else if(!Character.isLetterOrDigit(codePoint) && Character.getType(codePoint) != Character.NON_SPACING_MARK && Character.getType(codePoint) != Character.COMBINING_SPACING_MARK) {
          // With keepApostrophes, a plain apostrophe starts or continues a word: "don't" stays one
          // token. Without it, "don't" yields "don" and "t".
          if(keepApostrophes && Character.charCount(codePoint) == 1 && Character.toChars(codePoint)[0] == '\'') {
            if(!inWord) {
              wordStart = index;
            }

            inWord = true;
          } else if(inWord) {
            tokens.add(new String(chars, wordStart, index - wordStart));
            inWord = false;
          }
        } else {
          if(!inWord) {
            wordStart = index;
          }

          inWord = true;
        }

        index += charCount;
      }

      // Flushes a word that runs to the end of the text.
      if(inWord) {
        tokens.add(new String(chars, wordStart, index - wordStart));
      }

      return (String[])tokens.toArray(new String[tokens.size()]);
    }
  }

  /**
   * Falls back to the platform default charset if UTF-8 is unsupported. The checksum covers the
   * whole byte array, with a final argument of 0.
   */
  public static int hashString(String text) {
    byte[] bytes;
    try {
      bytes = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      bytes = text.getBytes();
    }

    return Checksum.compute(bytes, 0, bytes.length, 0);
  }

  private static boolean isHalfwidthKatakana(int codePoint) {
    // Accepts U+FF66–U+FF9D and U+FFA1–U+FFDC.
    return codePoint >= 65382 && codePoint <= 65437 || codePoint >= 65441 && codePoint <= 65500;
  }

  /**
   * For example, 1 becomes {1, 0, 0, 0}.
   */
  public static byte[] intToBytes(int value) {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putInt(value);
    return buffer.array();
  }
}
