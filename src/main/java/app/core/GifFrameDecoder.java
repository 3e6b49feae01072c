/*
 * Decodes one frame of an already parsed GIF into a bitmap the size of the whole canvas. setData
 * installs the header and raw bytes, resets the frame index and sizes the buffers; the caller then
 * sets currentFrame to a valid index and calls getNextFrame. That method applies the previous
 * frame's disposal to the shared mainPixels canvas, then LZW-decodes the current frame's color
 * indices from rawData and draws them through the local or global color table, de-interlacing rows
 * when needed. The canvas carries over between calls, so frames composite correctly only when
 * decoded in order.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GifFrameDecoder {

  private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * Scratch copy used for transparent frames, so zeroing one entry never changes the frame's or
   * the header's own table.
   */
  private final int[] tempColorTable = new int[256];
  private final byte[] block = new byte[256];
  /**
   * LZW tables sized for the 4096 codes of 12-bit GIF codes; they are allocated on first use and
   * reused for every frame.
   */
  private short[] prefixTable;
  private byte[] suffixTable, pixelStack;
  public byte[] data, pixelIndices;
  /**
   * Set to 1 on read errors, a missing color table or a bad code size, and to 3 when pixel data
   * ends early or holds an out-of-range code; getNextFrame refuses to decode while it is 1 or 2.
   */
  private int status;
  /**
   * Index of the frame getNextFrame decodes. setData leaves it at -1, and getNextFrame never
   * advances it, so the caller must set it before each call.
   */
  public int currentFrame;
  public GifHeader header;
  private int[] activeColorTable;
  private boolean hasRestorePrevious;
  public Bitmap lastBitmap;
  public ByteBuffer rawData;
  public int[] mainPixels;
  public BitmapProvider provider;

  public GifFrameDecoder(BitmapProvider provider) {
    this.provider = provider;
    header = new GifHeader();
  }

  public final int getDelay(int n) {
    return n >= 0 && n < header.frameCount ? header.frames.get(n).delay : -1;
  }

  public final synchronized Bitmap getNextFrame() {
    // Status 1 sticks across calls until setData resets it, while status 3 is cleared by the next
    // call.
    if (header.frameCount <= 0 || currentFrame < 0) status = 1;
    if (status == 1 || status == 2) return null;
    status = 0;

    GifFrameInfo currentFrame = this.header.frames.get(this.currentFrame);
    int n = this.currentFrame - 1;
    GifFrameInfo previousFrame = null;
    if (n >= 0) previousFrame = this.header.frames.get(n);

    // A frame's local table overrides the global one; with neither table the frame cannot be
    // colored.
    activeColorTable = currentFrame.localColorTable != null ? currentFrame.localColorTable : header.gct;

    if (activeColorTable == null) {
      status = 1;
      return null;
    }

    if (currentFrame.transparency) {
      System.arraycopy(activeColorTable, 0, tempColorTable, 0, activeColorTable.length);
      activeColorTable = tempColorTable;
      // A zero entry is skipped at draw time, so transparent pixels leave the canvas beneath
      // visible.
      activeColorTable[currentFrame.transIndex] = 0;
    }

    int frameWidth = header.width, frameHeight = header.height;

    final int[] dest = mainPixels; // base image
    // Only the first frame starts from a cleared canvas; later frames draw over what the previous
    // one left.
    if (previousFrame == null) Arrays.fill(dest, 0); // clear image
    if (previousFrame != null && previousFrame.dispose > 0) {
      // Disposal 2 paints the previous frame's rectangle with the background color, or with 0 when
      // the current frame is transparent or its local table puts the background index on the
      // transparent one.
      if (previousFrame.dispose == 2) {
        int c = 0;
        if (!currentFrame.transparency) {
          c = header.bgColor;
          if (currentFrame.localColorTable != null && header.bgIndex == currentFrame.transIndex) {
            c = 0;
          }
        }

        // clear the region defined by the frame
        int x = previousFrame.x;
        int y = previousFrame.y;
        int iw = previousFrame.width;
        int ih = previousFrame.height;

        // Clips to the canvas: a region at y 90 with height 20 on a canvas 100 pixels high stops
        // at row 99.
        final int rowEnd = Math.min(y + ih, frameHeight);
        final int colEnd = Math.min(x + iw, frameWidth);
        for (int row = y; row < rowEnd; row++) {
          int rowStart = row * frameWidth;
          int dx = rowStart + colEnd;
          for (int pos = rowStart + x; pos < dx; pos++) {
            dest[pos] = c;
          }
        }
      } else if (previousFrame.dispose == 3) {
        // Restores the canvas saved after the last frame with disposal 0 or 1; nothing happens
        // when none was saved.
        if (lastBitmap != null) {
          lastBitmap.getPixels(dest, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        }
      }
    }

    /* Decode pixels */
    if (currentFrame != null) rawData.position(currentFrame.bufferFrameStart);
    int npix = currentFrame != null ? currentFrame.width * currentFrame.height : header.width * header.height;
    if (pixelIndices == null || pixelIndices.length < npix) pixelIndices = new byte[npix]; // allocate new pixel array
    if (prefixTable == null) prefixTable = new short[4096];
    if (suffixTable == null) suffixTable = new byte[4096];
    if (pixelStack == null) pixelStack = new byte[4097];

    /* Initialize GIF data stream decoder. */
    int dataSize = readByte();
    // A minimum code size of 12 or more would make the clear code 4096 or higher, beyond the
    // tables.
    if (dataSize >= 12) {
      status = 1;
      return null;
    }
    // For dataSize 8: clear is 256, end-of-information 257, the first free slot 258, and codes
    // start at 9 bits with mask 511.
    int clear = 1 << dataSize;
    int endOfInformation = clear + 1;
    int available = clear + 2;
    int oldCode = -1;
    int codeSize = dataSize + 1;
    int codeMask = (1 << codeSize) - 1;
    for (int code = 0; code < clear; code++) {
      // XXX ArrayIndexOutOfBoundsException
      prefixTable[code] = 0;
      suffixTable[code] = (byte) code;
    }

    /* Decode GIF pixel stream. */
    int datum = 0, bits = 0;
    int count = 0, first = 0, top = 0, pixelIndex = 0, blockSize = 0;
    int code;
    while (pixelIndex < npix) {
      if (count == 0) {
        count = readBlock();
        if (count <= 0) { // no more encoded information available
          status = 3;
          break;
        }
        blockSize = 0;
      }
      // GIF packs codes least-significant bit first, so each new byte goes above the bits still
      // held.
      datum += (block[blockSize] & 0xff) << bits;
      bits += 8;
      blockSize++;
      count--;

      while (bits >= codeSize) {
        /* Get the next n bits from the stream. */
        code = datum & codeMask;
        datum >>= codeSize;
        bits -= codeSize;

        /* Interpret the code */
        if (code == clear) {
          /* Reset decoder. */
          codeSize = dataSize + 1;
          codeMask = (1 << codeSize) - 1;
          available = clear + 2;
          oldCode = -1;
          continue;
        }

        /* Check for explicit end-of-information (EOI) code */
        if (code > available) {
          // A code past the next free slot cannot be decoded, so decoding stops and the rest of
          // the pixels are filled with index 0.
          status = 3;
          break;
        } else if (code == endOfInformation) {
          break;
        }

        if (oldCode == -1) {
          pixelStack[top++] = suffixTable[code];
          oldCode = code;
          first = code;
          continue;
        }

        int inCode = code;
        // A code equal to the next free slot is not in the table yet; it stands for the previous
        // string plus that string's first byte, so that byte is pushed first and decoding
        // continues from oldCode.
        if (code >= available) {
          pixelStack[top++] = (byte) first;
          code = oldCode;
        }

        // Walks the prefix chain down to a root byte, pushing suffixes in reverse order.
        while (code >= clear) {
          pixelStack[top++] = suffixTable[code];
          code = prefixTable[code];
        }

        first = suffixTable[code] & 0xff;

        /* Add a new string to the string table, */
        pixelStack[top++] = (byte) first;
        // At 4096 entries the table stops growing, and codes stay 12 bits until a clear code.
        if (available < 4096) {
          prefixTable[available] = (short) oldCode;
          suffixTable[available] = (byte) first;
          available++;

          // Widens the codes when the next slot needs another bit: at available 512 with mask 511,
          // codeSize becomes 10 and the mask 1023.
          if ((available & codeMask) == 0 && available < 4096) {
            codeSize++;
            codeMask += available;
          }
        }
        oldCode = inCode;

        /* Pop a pixel off the pixel stack. */
        while (top > 0) {
          pixelIndices[pixelIndex++] = pixelStack[--top];
        }
      }
    }

    for (int fillIndex = pixelIndex; fillIndex < npix; fillIndex++) {
      pixelIndices[fillIndex] = 0;
    }

    // interlace if necessary
    int pass = 1;
    // Interlaced rows come in four passes; a 10-row frame is drawn to rows 0, 8, 4, 2, 6, 1, 3, 5,
    // 7, 9.
    int inc = 8;
    int iline = 0;

    for (int row = 0; row < currentFrame.height; row++) {
      int line = row;

      if (currentFrame.interlace) {
        if (iline >= currentFrame.height) {
          pass++;

          switch (pass) {
            case 2:
              iline = 4;
              break;
            case 3:
              iline = 2;
              inc = 4;
              break;
            case 4:
              iline = 1;
              inc = 2;
              break;
            default:
              break;
          }
        }

        line = iline;
        iline += inc;
      }
      line += currentFrame.y;
      // Rows below the canvas are dropped, and the check below cuts each row at the right edge, so
      // no write lands outside mainPixels.
      if (line < header.height) {
        final int lineOffset = line * header.width;
        int destStart = lineOffset + currentFrame.x; // start of line in dest
        int destEnd = destStart + currentFrame.width; // end of dest line
        if (lineOffset + header.width < destEnd) {
          destEnd = lineOffset + header.width; // past dest edge
        }
        int sourceIndex = row * currentFrame.width; // start of line in source
        int dx = destStart; // start of line in dest
        while (dx < destEnd) {
          /* Map color and insert in destination. */
          int index = pixelIndices[sourceIndex++] & 0xff;
          int color = activeColorTable[index];
          // Any entry of 0, the zeroed transparent index included, leaves the canvas pixel
          // unchanged.
          if (color != 0) {
            dest[dx] = color;
          }
          dx++;
        }
      }
    }

    // Keeps this composed canvas for a later disposal 3 frame, and only when setData found one.
    if (hasRestorePrevious
        && (currentFrame.dispose == 0 || currentFrame.dispose == 1)) {
      if (lastBitmap == null) {
        lastBitmap = allocateBitmap();
      }
      lastBitmap.setPixels(dest, 0, frameWidth, 0, 0, frameWidth, frameHeight);
    }

    // setPixels copies, so each returned bitmap is independent of the canvas that later frames
    // keep changing.
    Bitmap bitmap = allocateBitmap();
    bitmap.setPixels(dest, 0, frameWidth, 0, 0, frameWidth, frameHeight);
    return bitmap;
  }

  public final void setData(GifHeader header, byte[] data) {
    this.header = header;
    this.data = data;
    status = 0;
    currentFrame = -1;

    rawData = ByteBuffer.wrap(data);
    rawData.rewind();
    rawData.order(ByteOrder.LITTLE_ENDIAN);

    hasRestorePrevious = false;
    // Scanning for disposal 3 up front lets getNextFrame skip saving the canvas when no frame will
    // restore it.
    for (GifFrameInfo frameHeader : header.frames) {
      if (frameHeader.dispose == 3) {
        hasRestorePrevious = true;
        break;
      }
    }

    pixelIndices = new byte[header.width * header.height];
    mainPixels = new int[header.width * header.height];
  }

  /**
   * Reads next variable length block from input.
   *
   * @return number of bytes stored in "block"
   */
  private int readBlock() {
    // The length byte is at most 255, so the sub-block always fits in block; when the bulk read
    // fails it returns 0 and sets status 1.
    int blockSize = readByte();
    int n = 0;
    if (blockSize > 0) {
      while (n < blockSize) {
        int count = blockSize - n;
        try {
          rawData.get(block, n, count);
          n += count;
        } catch (Exception e) {
          status = 1;
          break;
        }
      }
    }
    return n;
  }

  /**
   * Reads a single byte from the input stream.
   */
  private int readByte() {
    int currentByte = 0;
    try {
      // Past the end of the data this yields 0 and sets status 1 instead of throwing.
      currentByte = rawData.get() & 0xFF;
    } catch (Exception e) {
      status = 1;
    }
    return currentByte;
  }

  private Bitmap allocateBitmap() {
    Bitmap result = provider.obtainBitmap(header.width, header.height, DEFAULT_CONFIG);
    if (result == null) {
      result = Bitmap.createBitmap(header.width, header.height, DEFAULT_CONFIG);
    }
    // setHasAlpha exists only from API level 12.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
      result.setHasAlpha(true);
    }
    return result;
  }

  public interface BitmapProvider {
    /**
     * Returns a {@link android.graphics.Bitmap} of the given size and configuration, or null to
     * let the decoder create one.
     *
     * @param width The width in pixels of the desired {@link android.graphics.Bitmap}.
     * @param height The height in pixels of the desired {@link android.graphics.Bitmap}.
     * @param config The {@link android.graphics.Bitmap.Config} of the desired {@link android.graphics.Bitmap}.
     */
    Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    /**
     * Releases the given {@link android.graphics.Bitmap}.
     *
     * @param bitmap The {@link android.graphics.Bitmap} to release.
     */
    void releaseBitmap(Bitmap bitmap);
  }
}
