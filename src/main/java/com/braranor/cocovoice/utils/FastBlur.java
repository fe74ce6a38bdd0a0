package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap: three passes of a box blur of the given radius along rows and columns, which
 * comes close to a Gaussian blur.
 */
public class FastBlur {

    private static final int PASSES = 3;

    /**
     * @param canReuseInBitmap true to blur sentBitmap itself (it must be mutable); false to blur a
     *                         copy.
     * @return the blurred bitmap, or null when the radius is below 1 or there is no memory for it.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                    : sentBitmap.copy(sentBitmap.getConfig() != null ? sentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur pass from src to dst, along rows (horizontal) or columns, with the edge pixels
     * repeated past the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), w, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[index(line, clamp(i - radius, length), w, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
