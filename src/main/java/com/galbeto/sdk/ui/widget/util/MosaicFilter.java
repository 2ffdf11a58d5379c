package com.galbeto.sdk.ui.widget.util;

import android.graphics.Bitmap;

/**
 * Pixelates a bitmap: every mosaicSize x mosaicSize block takes the colour of its average.
 */
public class MosaicFilter {

    public static Bitmap getMosaicBitmap(Bitmap source, int mosaicSize) {
        if (source == null || mosaicSize <= 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += mosaicSize) {
            for (int left = 0; left < w; left += mosaicSize) {
                int bottom = Math.min(top + mosaicSize, h);
                int right = Math.min(left + mosaicSize, w);
                long a = 0, r = 0, g = 0, b = 0;
                int count = (bottom - top) * (right - left);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    }
                }
                int color = (int) (((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count));
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = color;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
