/*
 * Walks the bytes once with a single little-endian ByteBuffer cursor. It reads the signature, then
 * the logical screen descriptor and optional global colour table, then loops over blocks. A
 * graphic control extension opens a pending frame that the next image descriptor completes. Image
 * data is stepped over by its sub-block lengths, and only its start offset is kept. setData must
 * come before parseHeader, and each call to setData starts a new header and clears any pending
 * frame.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a GIF's header, colour tables and frame blocks into a {@link GifHeader}, skipping the
 * image data, so that {@link GifFrameDecoder#setData} can decode the frames.
 */
public class GifHeaderParser {

  private ByteBuffer rawData;
  private GifHeader header;
  private GifFrameInfo currentFrame;

  public GifHeaderParser setData(byte[] data) {
    rawData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    header = new GifHeader();
    currentFrame = null;
    return this;
  }

  /** Returns the header; it has no frames when the data is not a GIF or is cut short. */
  public GifHeader parseHeader() {
    try {
      StringBuilder id = new StringBuilder();
      // Reads the six bytes of signature and version; only the first three are checked, so any
      // version passes.
      for (int i = 0; i < 6; i++) {
        id.append((char) read());
      }
      if (!id.toString().startsWith("GIF")) {
        return header;
      }
      header.width = readShort();
      header.height = readShort();
      int packed = read();
      boolean gctFlag = (packed & 0x80) != 0;
      // The table holds 2 to the power of (low three bits + 1) entries: 7 gives 256 and 0 gives 2.
      int gctSize = 2 << (packed & 7);
      header.bgIndex = read();
      read(); // pixel aspect ratio
      if (gctFlag) {
        header.gct = readColorTable(gctSize);
        // bgIndex is at most 255 and readColorTable always returns 256 slots, so this lookup stays
        // in range.
        header.bgColor = header.gct[header.bgIndex];
      }
      readContents();
    } catch (RuntimeException e) {
      // data ended early: keep the frames read so far
    }
    return header;
  }

  private void readContents() {
    while (true) {
      int code = read();
      if (code == 0x2C) { // image descriptor
        // A frame already exists when a graphic control extension came first. Otherwise the frame
        // keeps default timing and disposal.
        if (currentFrame == null) {
          currentFrame = new GifFrameInfo();
        }
        readBitmap();
      } else if (code == 0x21) { // extension
        if (read() == 0xF9) { // graphic control extension
          currentFrame = new GifFrameInfo();
          read(); // block size
          int packed = read();
          // Bits 2 to 4 hold the disposal method; 0, meaning unspecified, is stored as 1.
          currentFrame.dispose = (packed & 0x1c) >> 2;
          if (currentFrame.dispose == 0) {
            currentFrame.dispose = 1;
          }
          currentFrame.transparency = (packed & 1) != 0;
          // The field is in hundredths of a second, so 5 becomes 50 ms.
          currentFrame.delay = readShort() * 10;
          currentFrame.transIndex = read();
          read(); // block terminator
        } else {
          skipBlocks();
        }
      } else {
        return; // trailer (0x3B) or unknown data
      }
    }
  }

  private void readBitmap() {
    currentFrame.x = readShort();
    currentFrame.y = readShort();
    currentFrame.width = readShort();
    currentFrame.height = readShort();
    int packed = read();
    currentFrame.interlace = (packed & 0x40) != 0;
    if ((packed & 0x80) != 0) {
      currentFrame.localColorTable = readColorTable(2 << (packed & 7));
    }
    currentFrame.bufferFrameStart = rawData.position();
    read(); // LZW minimum code size
    skipBlocks();
    header.frameCount++;
    header.frames.add(currentFrame);
    // Cleared so that an image without its own graphic control extension does not reuse this
    // frame.
    currentFrame = null;
  }

  private int[] readColorTable(int size) {
    int[] table = new int[256];
    for (int i = 0; i < size; i++) {
      int r = read();
      int g = read();
      int b = read();
      // Bytes 0x12, 0x34 and 0x56 give 0xFF123456, fully opaque. Slots past size stay 0.
      table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
    }
    return table;
  }

  private void skipBlocks() {
    // Each sub-block is a length byte followed by that many bytes; a zero length ends the chain.
    for (int size = read(); size > 0; size = read()) {
      rawData.position(rawData.position() + size);
    }
  }

  private int read() {
    return rawData.get() & 0xFF;
  }

  private int readShort() {
    return rawData.getShort() & 0xFFFF;
  }
}
