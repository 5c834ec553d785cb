// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// bitmap size limiter under the obfuscated name the app's ShareSelectDialog calls (a.c).
package com.umeng.socialize.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class a {

    /**
     * Scales the bitmap down until its JPEG encoding fits in maxBytes; returns the bitmap itself
     * when it already fits, and null for null.
     */
    public static Bitmap c(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = bitmap;
        for (int round = 0; round < 10; round++) {
            int size = encodedSize(result);
            if (size <= maxBytes || size <= 0) {
                break;
            }
            double factor = Math.sqrt((double) maxBytes / size) * 0.9;
            int w = Math.max(1, (int) (result.getWidth() * factor));
            int h = Math.max(1, (int) (result.getHeight() * factor));
            if (w == result.getWidth() && h == result.getHeight()) {
                break;
            }
            result = Bitmap.createScaledBitmap(result, w, h, true);
        }
        return result;
    }

    private static int encodedSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.size();
    }
}
