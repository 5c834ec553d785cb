package com.ym.util;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageUtil {

    /**
     * Scales the bitmap to exactly width x height pixels (filtered). A bitmap that already has
     * that size is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
