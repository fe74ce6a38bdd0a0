/*
 * Stand-in for com.waynejo.androidndkgif.GifEncoder (android-ndk-gif, a native GIF encoder that the
 * registry does not serve), written in Java: it writes a looping GIF89a animation, one image a
 * frame given, LZW-compressed, on a fixed 256-colour palette.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {

    private static final String TAG = "GifEncoder";

    /**
     * How frames are turned into GIF images. FAST maps each pixel straight to the nearest colour
     * of a fixed palette (3 bits of red, 3 of green, 2 of blue), with no dithering.
     */
    public enum EncodingType {
        ENCODING_TYPE_FAST
    }

    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private int width;
    private int height;
    private int[] pixels;
    private byte[] indexed;
    /** LZW dictionary: (prefix code << 8 | next index) to code + 1; 0 marks a free entry. */
    private int[] dictionary;

    /**
     * Opens path for writing and writes the GIF header, the palette and the looping extension.
     * Every frame is written at width x height.
     */
    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.out = new BufferedOutputStream(new FileOutputStream(path));
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
        this.indexed = new byte[width * height];
        this.dictionary = new int[MAX_CODES << 8];
        try {
            writeHeader();
        } catch (IOException e) {
            Log.e(TAG, "cannot write the GIF header to " + path, e);
            close();
        }
    }

    /**
     * Adds one image shown for delayMs milliseconds (kept in hundredths of a second). A bitmap of
     * another size is scaled to the size given to init. Returns false if the encoder is not open or
     * the image could not be written.
     */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (out == null) {
            return false;
        }
        Bitmap frame = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            indexed[i] = (byte) (((argb >> 16) & 0xe0) | (((argb >> 8) & 0xe0) >> 3) | ((argb & 0xff) >> 6));
        }
        try {
            int delay = Math.max(0, delayMs) / 10;
            // graphic control extension: no disposal, no transparent colour
            out.write(new byte[] {0x21, (byte) 0xf9, 4, 0, (byte) delay, (byte) (delay >> 8), 0, 0});
            // image descriptor: the whole screen, global palette
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            writeImageData();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write a frame", e);
            return false;
        }
    }

    /**
     * Ends the file and closes it; the encoder takes no more frames.
     */
    public void close() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3b);
        } catch (IOException e) {
            Log.e(TAG, "cannot write the GIF trailer", e);
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot close the GIF file", e);
        }
        out = null;
        pixels = null;
        indexed = null;
        dictionary = null;
    }

    private void writeHeader() throws IOException {
        out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits a primary colour
        out.write(0xf7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // application extension: repeat the animation for ever
        out.write(new byte[] {0x21, (byte) 0xff, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0',
                3, 1, 0, 0, 0});
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    // LZW with 8-bit indices: clear code 256, end code 257, codes of 9 to 12 bits.
    private void writeImageData() throws IOException {
        final int clearCode = 256;
        final int endCode = 257;
        out.write(8);
        BlockWriter writer = new BlockWriter(out);
        java.util.Arrays.fill(dictionary, 0);
        int nextCode = endCode + 1;
        int codeSize = 9;
        writer.write(clearCode, codeSize);
        int prefix = indexed[0] & 0xff;
        for (int i = 1; i < indexed.length; i++) {
            int next = indexed[i] & 0xff;
            int key = (prefix << 8) | next;
            int found = dictionary[key];
            if (found != 0) {
                prefix = found - 1;
                continue;
            }
            writer.write(prefix, codeSize);
            if (nextCode < MAX_CODES) {
                dictionary[key] = nextCode + 1;
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                nextCode++;
            } else {
                writer.write(clearCode, codeSize);
                java.util.Arrays.fill(dictionary, 0);
                nextCode = endCode + 1;
                codeSize = 9;
            }
            prefix = next;
        }
        writer.write(prefix, codeSize);
        writer.write(endCode, codeSize);
        writer.finish();
    }

    /**
     * Packs codes least significant bit first into data sub-blocks of at most 255 bytes.
     */
    private static final class BlockWriter {
        private final OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLength;
        private int bits;
        private int bitCount;

        BlockWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                addByte(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        void finish() throws IOException {
            if (bitCount > 0) {
                addByte(bits & 0xff);
                bits = 0;
                bitCount = 0;
            }
            flushBlock();
            out.write(0);
        }

        private void addByte(int value) throws IOException {
            block[blockLength++] = (byte) value;
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
