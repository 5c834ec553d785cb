package com.ym.jitv.Common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailLoader {

    private static ThumbnailLoader instance;
    private ExecutorService executor;

    // Bitmap内存缓存
    private LruCache<String, Bitmap> memoryCache;

    private ThumbnailLoader() {

        // At most three decodes run at once; further requests wait in the executor's queue.
        executor = Executors.newFixedThreadPool(3);

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as the cache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 4;

        // The budget is in KB, e.g. a 256 MB max heap gives 262,144 KB and so a 65,536 KB cache.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return sizeOfBitmap(key, bitmap);
            }
        };
    }

    /**
     * The first call creates the single shared instance; its cache and thread pool then live for
     * the process.
     */
    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }

        return instance;
    }

    public Bitmap load(String path, final ThumbnailCallback callback) {
        return load(path, null, callback);
    }

    /**
     * Loads a sampled image from a file.
     *
     * @param path     the image file path
     * @param sizes    the requested size, or null for no sampling
     * @param callback notified with the decoded bitmap
     * @return the cached bitmap, or null if it is being loaded
     */
    public Bitmap load(final String path, final Point sizes, final ThumbnailCallback callback) {
        Bitmap cachedBitmap = getCachedBitmap(path);
        // The handler is bound to the calling thread's looper, so the callback runs there and that
        // thread needs a Looper. On a cache hit the bitmap is returned directly and the callback
        // is never called.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onThumbnailLoaded((Bitmap) msg.obj, path);
            }
        };
        if (cachedBitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null sizes gives 0 for both, which turns sampling off.
                    int targetWidth = (sizes == null) ? 0 : sizes.x;
                    int targetHeight = (sizes == null) ? 0 : sizes.y;
                    Bitmap bitmap = decodeSampledBitmap(path, targetWidth, targetHeight);
                    // The callback is sent before caching and also receives null when decoding
                    // fails. Null results are not cached, so the next call tries again.
                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    cacheBitmap(path, bitmap);
                }
            });
        }
        return cachedBitmap;
    }

    /**
     * Loads a video thumbnail.
     *
     * @param path     the video file path
     * @param width    the thumbnail width, or 0 to keep the original size
     * @param height   the thumbnail height, or 0 to keep the original size
     * @param callback notified with the thumbnail
     * @return the cached bitmap, or null if it is being loaded
     */
    public Bitmap loadVideoThumbnail(final String path, final int width, final int height, final ThumbnailCallback callback) {
        Bitmap cachedBitmap = getCachedBitmap(path);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onThumbnailLoaded((Bitmap) msg.obj, path);
            }
        };
        if (cachedBitmap == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    // The thumbnail is resized only when both width and height are positive.
                    if (null != bitmap && width > 0 && height > 0) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                    }

                    Message msg = handler.obtainMessage();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    // The key is the same as in load(), so a video thumbnail and a sampled image
                    // for one path share a single entry. The first one cached is kept.
                    cacheBitmap(path, bitmap);
                }
            });
        }

        return cachedBitmap;
    }

    public interface ThumbnailCallback {
        void onThumbnailLoaded(Bitmap bitmap, String path);
    }

    private void cacheBitmap(String key, Bitmap bitmap) {

        // Cache the bitmap in memory
        if (getCachedBitmap(key) == null) {
            if (bitmap != null) {
                memoryCache.put(key, bitmap);
            }
        }

    }

    private Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    private int sizeOfBitmap(String key, Bitmap bitmap) {
        // The cache size will be measured in kilobytes rather than number of
        // items.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        // Raw width and height of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSetSample = 1;

        // A zero width or height means full size (sample 1).
        if (reqWidth != 0 && reqHeight != 0) {
            // Calculate ratios of height and width to requested height and
            // width
            if (width > reqWidth || height > reqHeight) {
                // For example, 4000×3000 requested as 1000×1000 gives ratios 4 and 3. The smaller
                // value, 3, keeps neither side far below the request; the decoder rounds it down
                // to the power of two 2. A ratio can round to 0, and values below 1 act as 1.
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                final int heightRatio = Math.round((float) height / (float) reqHeight);

                inSetSample = (widthRatio < heightRatio) ? widthRatio : heightRatio;
            }
        }

        return inSetSample;
    }

    public void clearCache() {
        if (memoryCache != null && memoryCache.size() > 0) {
            memoryCache.evictAll();
        }
    }
}
