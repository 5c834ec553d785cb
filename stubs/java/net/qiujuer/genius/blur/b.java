// Stand-in for the Genius-Android blur helper (net.qiujuer.genius.blur), which no Maven repository
// serves, under the obfuscated name the app's PlayDetailActivity calls (b.c). A small working box
// blur in plain Java: three box passes per axis, which is close to a Gaussian blur of that radius.
package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

public class b {

    /**
     * Blurs the bitmap with the given radius (pixels). With reuse true and a mutable bitmap the
     * bitmap itself is blurred and returned; otherwise a blurred copy is returned. Null stays null;
     * a radius below 1 returns the bitmap (or its copy) unchanged.
     */
    public static Bitmap c(Bitmap original, int radius, boolean reuse) {
        if (original == null) {
            return null;
        }
        Bitmap bitmap;
        if (reuse && original.isMutable()) {
            bitmap = original;
        } else {
            bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
            if (bitmap == null) {
                return original;
            }
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box pass along rows (horizontal) or columns, from src into dst. The window is clamped at
     * the edges, each channel averaged over the pixels it covers.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int r = Math.min(radius, length - 1);
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0, count = 0;
            // the window starts as [0, r]
            for (int k = 0; k <= r; k++) {
                int p = src[index(line, k, w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
                count++;
            }
            for (int k = 0; k < length; k++) {
                dst[index(line, k, w, horizontal)] = ((a / count) << 24) | ((red / count) << 16)
                        | ((green / count) << 8) | (blue / count);
                int out = k - r;
                if (out >= 0) {
                    int p = src[index(line, out, w, horizontal)];
                    a -= p >>> 24;
                    red -= (p >> 16) & 0xff;
                    green -= (p >> 8) & 0xff;
                    blue -= p & 0xff;
                    count--;
                }
                int in = k + r + 1;
                if (in < length) {
                    int p = src[index(line, in, w, horizontal)];
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int k, int w, boolean horizontal) {
        return horizontal ? line * w + k : k * w + line;
    }
}
