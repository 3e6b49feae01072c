/*
 * Tests the image code by building GIF bytes by hand and checking that GifFrameDecoder and the
 * frame decoder read back the frame delays and pixels. A palette learned by Constants is checked
 * by encoding a quantised image and decoding it again. Other tests check a chained transformation
 * and the dual encoder. The Glide model loaders and BitmapLoader.downloadBitmap must return exact
 * PNG bytes from files and the stub server. The last test checks that file descriptors are closed,
 * both after repeated loads and when video decoding fails.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.selberio.adsystem.constant.Constants;
import com.zenreren.stubs.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLibraryTest {

    /**
     * Opaque ARGB red and blue, compared directly with Bitmap.getPixel results.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** A GIF with a 256-colour global table and one frame (indices, delay in ms) after another. */
    private static byte[] gif(int w, int h, int[] palette, int[] delays, byte[]... frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        // GIF logical screen descriptor: width and height as little-endian 16-bit values, then the
        // packed byte, background index and aspect ratio.
        out.write(new byte[] {(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0xF7, 0, 0});
        for (int i = 0; i < 256; i++) {
            // Entries past the given palette are filled with black, so the table always holds
            // exactly 256 RGB triples.
            int c = i < palette.length ? palette[i] : 0;
            out.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
        }
        for (int f = 0; f < frames.length; f++) {
            // GIF delays are in hundredths of a second, so 100 ms becomes 10 and 250 ms becomes
            // 25. Values that are not multiples of 10 lose their remainder.
            int cs = delays[f] / 10;
            out.write(new byte[] {0x21, (byte) 0xF9, 4, 4, (byte) cs, (byte) (cs >> 8), 0, 0});
            // Image descriptor: each frame covers the whole canvas from 0,0 and has no local
            // colour table.
            out.write(new byte[] {0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0});
            // LZW minimum code size of 8, so the encoder below starts with 9-bit codes.
            out.write(8);
            GifEncoderHolder.LzwEncoder lzw = new GifEncoderHolder.LzwEncoder(w, h, frames[f], 8);
            // remaining is set to the pixel count so the encoder knows how many indices to read
            // from the frame.
            lzw.remaining = w * h;
            lzw.encode(9, out);
            // A zero-length sub-block ends the frame's image data; 0x3B after the loop ends the
            // file.
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static GifFrameDecoder decoder(byte[] data) {
        GifFrameDecoder decoder = new GifFrameDecoder(new GifFrameDecoder.BitmapProvider() {
            @Override public Bitmap obtainBitmap(int width, int height, Bitmap.Config config) { return null; }
            @Override public void releaseBitmap(Bitmap bitmap) { }
        });
        // The header is parsed from the same bytes first, and then given to the decoder along with
        // the raw data.
        decoder.setData(new GifHeaderParser().setData(data).parseHeader(), data);
        return decoder;
    }

    @Test
    public void twoFrameGifDecodesIntoFramesWithDelays() throws Exception {
        byte[] first = new byte[30 * 20], second = new byte[30 * 20];
        for (int i = 0; i < first.length; i++) {
            // First frame: columns 0–14 use index 0 (red) and columns 15–29 use index 1 (blue).
            // Second frame: rows 0–9 use index 1 (blue) and rows 10–19 use index 2 (green).
            first[i] = (byte) (i % 30 < 15 ? 0 : 1);
            second[i] = (byte) (i / 30 < 10 ? 1 : 2);
        }
        GifFrameDecoder decoder = decoder(gif(30, 20, new int[] {RED, BLUE, Color.GREEN}, new int[] {100, 250}, first, second));
        assertEquals(2, decoder.header.frameCount);
        assertEquals(100, decoder.getDelay(0));
        assertEquals(250, decoder.getDelay(1));

        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        // A NotificationStore built on the pool turns the decoder's current frame into a
        // Resource<Bitmap>.
        NotificationStore frames = new NotificationStore(pool);
        // currentFrame is set directly to pick which frame decode returns.
        decoder.currentFrame = 0;
        Bitmap one = (Bitmap) frames.decode(decoder, 30, 20).get();
        decoder.currentFrame = 1;
        Resource<Bitmap> secondFrame = frames.decode(decoder, 30, 20);
        Bitmap two = secondFrame.get();
        assertEquals(30, one.getWidth());
        assertEquals(20, two.getHeight());
        // Pixel (3,19) is in the left half of frame one, so it is red; (29,15) is in the lower
        // half of frame two, so it is green.
        assertEquals(RED, one.getPixel(3, 19));
        assertEquals(BLUE, one.getPixel(20, 0));
        assertEquals(BLUE, two.getPixel(3, 5));
        assertEquals(Color.GREEN, two.getPixel(29, 15));

        // 30 × 20 pixels × 4 bytes for ARGB_8888 gives 2400.
        assertEquals(30 * 20 * 4, secondFrame.getSize());
        secondFrame.recycle();
        // Recycling puts the same Bitmap back in the pool, so asking for those dimensions and
        // config returns that instance.
        assertSame(two, pool.get(30, 20, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void quantisedBitmapEncodesToGifTheDecoderReadsBack() throws Exception {
        int w = 40, h = 40;
        Bitmap source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < w * h; i++) {
            // Four 20×20 quadrants: red top-left, blue top-right, yellow bottom-left and white
            // bottom-right.
            int c = i % w < 20 ? (i / w < 20 ? RED : Color.YELLOW) : (i / w < 20 ? BLUE : Color.WHITE);
            source.setPixel(i % w, i / w, c);
            // Reading the pixel back means the RGB bytes match what the bitmap actually stores.
            int p = source.getPixel(i % w, i / w);
            rgb[3 * i] = (byte) Color.red(p);
            rgb[3 * i + 1] = (byte) Color.green(p);
            rgb[3 * i + 2] = (byte) Color.blue(p);
        }
        Constants quantiser = new Constants(rgb, rgb.length, 10);
        // After learn(), each of the 256 neurons gives one palette colour from its first three
        // values, each shifted right by 4 and clamped to 0–255.
        quantiser.learn();
        int[] palette = new int[256];
        for (int n = 0; n < 256; n++) {
            int[] c = quantiser.neurons[n];
            palette[n] = Color.rgb(clamp(c[0] >> 4), clamp(c[1] >> 4), clamp(c[2] >> 4));
        }
        byte[] indices = new byte[w * h];
        // Each pixel takes the palette entry with the smallest sum of channel differences; with a
        // strict <, a tie keeps the lower index.
        for (int i = 0; i < w * h; i++) {
            int best = 0, bestDist = Integer.MAX_VALUE;
            for (int n = 0; n < 256; n++) {
                int d = Math.abs(Color.red(palette[n]) - (rgb[3 * i] & 255))
                        + Math.abs(Color.green(palette[n]) - (rgb[3 * i + 1] & 255))
                        + Math.abs(Color.blue(palette[n]) - (rgb[3 * i + 2] & 255));
                if (d < bestDist) { bestDist = d; best = n; }
            }
            indices[i] = (byte) best;
        }
        GifFrameDecoder decoder = decoder(gif(w, h, palette, new int[] {50}, indices));
        decoder.currentFrame = 0;
        Bitmap back = decoder.getNextFrame();
        // One point inside each quadrant must come back with a summed channel difference under 24.
        for (int[] xy : new int[][] {{5, 5}, {30, 5}, {5, 30}, {30, 30}}) {
            int want = source.getPixel(xy[0], xy[1]), got = back.getPixel(xy[0], xy[1]);
            assertTrue(Math.abs(Color.red(want) - Color.red(got)) + Math.abs(Color.green(want) - Color.green(got))
                    + Math.abs(Color.blue(want) - Color.blue(got)) < 24);
        }
    }

    @Test
    public void multiTransformationChainsStepsAndDualEncoderPicksTheStream() throws Exception {
        LruBitmapPool pool = new LruBitmapPool(1 << 20);
        AdReportSender<Bitmap> both = new AdReportSender<>(new CenterCrop(pool), new FitCenter(pool));
        // CenterCrop runs first and FitCenter second on a 100×50 bitmap with a 20×20 target, and
        // the result is 20 wide.
        Resource<Bitmap> out = both.transform(new BitmapResource(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), pool), 20, 20);
        assertEquals(20, out.get().getWidth());
        // The chain's id is the ids of its steps joined in the order they were given.
        assertEquals(new CenterCrop(pool).getId() + new FitCenter(pool).getId(), both.getId());

        DualStreamLoader encoder = new DualStreamLoader(new StreamEncoder(), NullEncoder.<ParcelFileDescriptor>get());
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // The wrapper holds a stream and no file descriptor, so the stream encoder must copy the
        // PNG bytes unchanged.
        assertTrue(encoder.encode(new ImageVideoWrapper(new ByteArrayInputStream(png()), null), copy));
        // The copy is compared against a second png() call, so this depends on PNG compression
        // giving the same bytes each time.
        assertArrayEquals(png(), copy.toByteArray());
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static byte[] read(DataFetcher<?> fetcher) throws Exception {
        try (InputStream in = (InputStream) fetcher.loadData(Priority.NORMAL)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads one byte at a time until end of stream; try-with-resources closes the
            // fetcher's stream.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toByteArray();
        }
    }

    @Test
    public void modelLoadersAndDownloadBitmapReadTheirData() throws Exception {
        byte[] png = png();
        StubServer server = StubServer.start();
        // The stub answers any request for the host "images.test" with the PNG bytes.
        server.register("images.test", exchange -> StubServer.send(exchange, 200, "image/png", png));
        Bitmap downloaded = BitmapLoader.downloadBitmap("http://images.test/icon.png");
        assertEquals(6, downloaded.getWidth());
        assertEquals(BLUE, downloaded.getPixel(2, 2));

        File file = File.createTempFile("icon", ".png");
        Files.write(file.toPath(), png);
        StreamUriLoader uris = new StreamUriLoader(RuntimeEnvironment.getApplication(), new HttpUrlGlideUrlLoader());
        // The same PNG must come back through the file loader, a plain path, a server URL and a
        // URL object.
        assertArrayEquals(png, read(new FileModelLoader<InputStream>(uris).getResourceFetcher(file, 6, 4)));
        StringModelLoader<InputStream> strings = new StringModelLoader<>(uris);
        assertArrayEquals(png, read(strings.getResourceFetcher(file.getPath(), 6, 4)));
        assertArrayEquals(png, read(strings.getResourceFetcher(server.baseUrl() + "/images.test/a.png", 6, 4)));
        // An empty string gets no fetcher at all, rather than one that fails later.
        assertNull(strings.getResourceFetcher("", 6, 4));
        URL url = new URL(server.baseUrl() + "/images.test/b.png");
        assertArrayEquals(png, read(new StringModelLoader.UrlModelLoader<InputStream>(new HttpUrlGlideUrlLoader())
                .getResourceFetcher(url, 6, 4)));
        ByteArrayDataFetcher bytes = new ByteArrayDataFetcher(png, "icon");
        assertArrayEquals(png, read(bytes));
        assertEquals("icon", bytes.getId());
    }

    /** How many of this process's open descriptors point at the file. */
    private static int openDescriptors(File file) throws Exception {
        int n = 0;
        // Lists this process's descriptors through /proc/self/fd, which exists only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) n++;
            } catch (Exception gone) { }
        }
        return n;
    }

    @Test
    public void downloadBitmapAndTheVideoDecoderCloseWhatTheyOpen() throws Exception {
        File file = File.createTempFile("icon", ".png");
        Files.write(file.toPath(), png());
        // After three loads through a file URI, no descriptor may still point at the file, so each
        // load closed what it opened.
        for (int i = 0; i < 3; i++) assertEquals(6, BitmapLoader.downloadBitmap(file.toURI().toString()).getWidth());
        assertEquals(0, openDescriptors(file));

        ParcelFileDescriptor video = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Registers a failure for this exact descriptor source, so the retriever rejects it as not
        // a video.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getFileDescriptor(), 0, 0x7ffffffffffffffL),
                new IllegalArgumentException("not a video"));
        try {
            new BitmapResource.FileDescriptorBitmapDecoder(new LruBitmapPool(1 << 20), DecodeFormat.DEFAULT).decode(video, 6, 4);
            fail();
        } catch (RuntimeException expected) {
            // "not a video", or on this JVM the platform half of ParcelFileDescriptor.close, which
            // fails after Robolectric has closed the file.
        }
        // The descriptor is invalid after the failed decode, so the decoder closes it on the error
        // path too.
        assertFalse(video.getFileDescriptor().valid());
    }
}
