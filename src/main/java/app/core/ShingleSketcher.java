/*
 * Hashes shingles (runs of consecutive words) and keeps a bounded set of them in a caller-supplied
 * priority queue. collectShingles hashes the first window with computeHash. It then slides one
 * word at a time with updateHash, so each step does a fixed amount of work instead of rehashing
 * the whole window. Each candidate goes through offerShingle, which drops duplicates and evicts
 * the queue head when the queue goes over capacity. All arithmetic is modulo 1073807359 with base
 * 16785407, and each word hash is offset by 2147483647 before it is reduced.
 */
package app.core;

import android.support.annotation.Keep;
import java.util.PriorityQueue;

@Keep
public class ShingleSketcher {
  // Rolling hash: removes the oldest word's contribution and appends the new word.
  static long updateHash(int removedWordHash, int addedWordHash, long previousHash, long power, long base) {
    // power is base^(length-1), so subtracting removed×power strips the oldest word's term; the
    // remainder is then multiplied by base and the new word's term is added. Adding 1073807359
    // first keeps the difference from going below zero for in-range terms.
    return ((1073807359L + previousHash - ((long)removedWordHash + 2147483647L) % 1073807359L * power % 1073807359L) % 1073807359L * base % 1073807359L + ((long)addedWordHash + 2147483647L) % 1073807359L) % 1073807359L;
  }

  /**
   * Horner's scheme: for words a, b, c the result is ((a×B + b)×B + c) mod 1073807359, where B is
   * 16785407 and each letter is that word's offset hash.
   */
  private static long computeHash(String[] words, int start, int length) {
    long hash = ((long)WordTokenizer.hashString(words[start]) + 2147483647L) % 1073807359L;

    for(int i = start + 1; i < start + length; ++i) {
      hash = (16785407L * hash % 1073807359L + ((long)WordTokenizer.hashString(words[i]) + 2147483647L) % 1073807359L) % 1073807359L;
    }

    return hash;
  }

  static String buildShingle(String[] words, int start, int length) {
    // A window that runs past the end of the array logs an error and yields an empty string
    // instead of throwing.
    if(words.length < start + length) {
      AdsLogger.logError("Unable to construct shingle");
      return "";
    } else {
      StringBuffer buffer = new StringBuffer();

      // The last word is appended after the loop, so words are joined by single spaces with no
      // trailing space.
      for(int i = start; i < start + length - 1; ++i) {
        buffer.append(words[i]);
        buffer.append(' ');
      }

      buffer.append(words[start + length - 1]);
      return buffer.toString();
    }
  }

  static void offerShingle(int capacity, long hash, String text, int position, PriorityQueue<HashedShingle> queue) {
    HashedShingle shingle = new HashedShingle(hash, text, position);
    // When the queue is full, a candidate is considered only if the head, the least element by the
    // queue's ordering, has a position and a hash no greater than the candidate's.
    if(queue.size() != capacity || queue.peek().position <= shingle.position && queue.peek().hash <= shingle.hash) {
      // Duplicates are judged by HashedShingle.equals, that is, by hash and position only.
      if(!queue.contains(shingle)) {
        queue.add(shingle);
        if(queue.size() > capacity) {
          queue.poll();
        }
      }
    }
  }

  public static void collectShingles(String[] words, int capacity, int shingleLength, PriorityQueue<HashedShingle> queue) {
    // With fewer words than shingleLength, the whole input is hashed and offered as a single
    // shingle, with the word count as its position.
    if(words.length < shingleLength) {
      int wordCount = words.length;
      long hash = computeHash(words, 0, words.length);
      String text = buildShingle(words, 0, words.length);
      offerShingle(capacity, hash, text, wordCount, queue);
    } else {
      long hash = computeHash(words, 0, shingleLength);
      String text = buildShingle(words, 0, shingleLength);
      offerShingle(capacity, hash, text, shingleLength, queue);
      // This is the weight of the oldest word in a window, which updateHash needs in order to
      // remove that word.
      long power = powMod(16785407L, shingleLength - 1);

      // Window i covers words i to i+shingleLength-1. For example, 5 words with length 3 give
      // windows 1 and 2 here, after window 0 above. Every window in this loop is offered with
      // position words.length.
      for(int i = 1; i < words.length - shingleLength + 1; ++i) {
        hash = updateHash(WordTokenizer.hashString(words[i - 1]), WordTokenizer.hashString(words[i + shingleLength - 1]), hash, power, 16785407L);
        text = buildShingle(words, i, shingleLength);
        offerShingle(capacity, hash, text, words.length, queue);
      }
    }

  }

  static long powMod(long base, int exponent) {
    if(exponent == 0) {
      return 1L;
    } else if(exponent == 1) {
      return base;
    } else {
      // Square-and-multiply recursion: exponent 5 gives powMod(b², 2)×b, that is, (b²)²×b. With
      // the base used here, each product of two reduced values stays below 2^63.
      return exponent % 2 == 0?powMod(base * base % 1073807359L, exponent / 2) % 1073807359L:powMod(base * base % 1073807359L, exponent / 2) % 1073807359L * base % 1073807359L;
    }
  }

  /**
   * A candidate shingle. Equality and hashCode ignore the text, so two windows with the same hash
   * and position count as duplicates even if their words differ.
   */
  public static class HashedShingle {
    final long hash;
    final String text;
    final int position;

    HashedShingle(long hash, String text, int position) {
      this.hash = hash;
      this.text = text;
      this.position = position;
    }

    @Override
    public boolean equals(Object other) {
      return other == null?false:(other instanceof HashedShingle?((HashedShingle)other).hash == this.hash && ((HashedShingle)other).position == this.position:false);
    }

    @Override
    public int hashCode() {
      // Truncates the long hash to int. This stays consistent with equals, because equal objects
      // share the same hash.
      return (int)this.hash;
    }
  }
}
