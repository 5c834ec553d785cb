package com.ym.jitv.Common.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Thumbnails of local media for ImageLoader's typed requests.
 */
public class VideoThumbUtils {

    public static Bitmap createVideoThumbnail(String path, int kind) {
        return ThumbnailUtils.createVideoThumbnail(path, kind);
    }

    /**
     * An image file scaled down to a thumbnail; the type is not a video.
     */
    public static Bitmap createThumbnail(String path, int mimeType) {
        Bitmap bitmap = UrlBitmapLoader.loadBitmap(path);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, 320, 320 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
    }
}
