package com.ym.jitv.Common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * A simple image loader class for delivering Bitmap from a URL to your app via
 * an asynchronous callback method. Provides a basic strategy for caching and
 * returning Bitmap objects via a simple interface.
 * <p/>
 * There are several implementations of caching presented: - NullImageCache:
 * does not actually do any caching. - MemoryImageCache: caches the images in
 * memory using a HashMap of soft references. - DiskImageCache: stores bitmaps
 * in the application's cache directory.
 */
public class ImageLoader {

    /**
     * The log tag.
     */
    private final static String LOG_TAG = ImageLoader.class.getName();

    /**
     * The handler used to deliver results back to the thread that created the loader.
     */
    private final Handler handler = new Handler();

    /**
     * A queue of pending requests.
     */
    private final ArrayList<LoadRequest> pendingRequests;

    /**
     * The cache implementation.
     */
    private final ImageCache cache;

    /**
     * The worker runnable.
     */
    private final LoadTask worker = new LoadTask();

    /**
     * The worker thread.
     */
    private Thread workerThread = new Thread(worker);

    /**
     * Whether a worker is processing the queue. Guarded by pendingRequests.
     */
    private boolean workerRunning;

    /**
     * The application context.
     */
    private final Context context;

    /**
     * A private constructor that instantiates an ImageLoader with a
     * configurable ImageCache implementation.
     *
     * @param cache
     *            The cache implementation instance.
     */
    private ImageLoader(ImageCache cache, Context context) {
        // Instances come only from the three factories below. The handler field is built on the
        // constructing thread, so that thread needs a Looper, and every listener call runs on it.
        this.cache = cache;
        this.context = context;
        this.pendingRequests = new ArrayList<LoadRequest>();
    }

    /**
     * Instantiates and returns an instance of ImageLoader that is configured
     * for memory caching only.
     *
     * @param context
     *            The context for the image loader.
     * @return A new ImageLoader instance.
     */
    public static ImageLoader withMemoryCache(Context context) {
        return new ImageLoader(new MemoryImageCache(), context);
    }

    /**
     * Instantiates and returns an instance of ImageLoader that is configured
     * for disk caching only.
     *
     * @param context
     *            The context for the image loader.
     * @return A new ImageLoader instance.
     */
    public static ImageLoader withDiskCache(Context context) {
        return new ImageLoader(new DiskImageCache(context), context);
    }

    /**
     * Instantiates and returns an instance of ImageLoader that is configured
     * for no extra caching.
     *
     * @param context
     *            The context for the image loader.
     * @return A new ImageLoader instance.
     */
    public static ImageLoader withNoCache(Context context) {
        return new ImageLoader(new NullImageCache(context), context);
    }

    /**
     * Returns the cached image if present, otherwise queues a load and returns null.
     *
     * @param url
     *            The url to download.
     * @param listener
     *            The callback to notify on a successfully downloaded image.
     * @return The cached image, or null.
     */
    public Bitmap load(String url, LoadCallback listener) {
        return this.load(url, listener, -1);
    }

    /**
     * Returns the cached image if present, otherwise queues a load and returns null.
     *
     * @param url
     *            The url to download.
     * @param listener
     *            The callback to notify on a successfully downloaded image.
     * @param mimeType
     *            The mime type of the url
     * @return The cached image, or null.
     */
    public Bitmap load(String url, LoadCallback listener, int mimeType) {

        // A key can be present while get yields null, e.g. a memory entry whose soft reference was
        // cleared; such a url is queued again. With the disk cache, get decodes the file on the
        // calling thread.
        if (this.cache.containsKey(url)) {
            Bitmap image = this.cache.get(url);
            if (image != null) {
                return image;
            }
        }

        LoadRequest info = new LoadRequest();
        info.url = url;
        info.listener = listener;
        info.mimeType = mimeType;

        // Requests for the same url are not merged; each one is processed and each listener is
        // called.
        synchronized (this.pendingRequests) {
            this.pendingRequests.add(info);

            // A Thread can be started only once. The worker ends as soon as the queue is empty, so
            // a finished worker is replaced by a new thread on the same LoadTask. A running worker
            // picks the new request up from the queue.
            if (!this.workerRunning) {
                this.workerRunning = true;
                if (this.workerThread.getState() == Thread.State.NEW) {
                    this.workerThread.start();
                } else {
                    this.workerThread = new Thread(this.worker);
                    this.workerThread.start();
                }
            }
        }

        // null means queued; the image, if it loads, arrives only through the listener.
        return null;
    }

    /**
     * The callback interface for delivering the image to the client.
     *
     */
    public interface LoadCallback {
        /**
         * This method is called on the handler's thread to deliver the loaded
         * image to the client.
         *
         * @param image
         *            The image loaded.
         */
        public void onBitmapLoaded(Bitmap image);
    }

    /**
     * The load task runs on the background thread and fetches the queued images.
     */
    private class LoadTask implements Runnable {

        /**
         * Processes the pending requests.
         */
        public void run() {
            synchronized (this) {
                // Requests are handled in the order they were added, and the thread ends once the
                // queue is empty.
                while (true) {
                    final LoadRequest request;
                    synchronized (ImageLoader.this.pendingRequests) {
                        if (ImageLoader.this.pendingRequests.isEmpty()) {
                            ImageLoader.this.workerRunning = false;
                            break;
                        }
                        request = ImageLoader.this.pendingRequests.remove(0);
                    }

                    // Any mimeType other than -1 skips the cache check below and always
                    // regenerates the thumbnail.
                    if (request.mimeType != -1) {
                        loadWithMimeType(request);
                        continue;
                    }

                    // For the disk cache, get decodes the file here and again in
                    // deliverCachedBitmap.
                    if (ImageLoader.this.cache.containsKey(request.url)
                            && ImageLoader.this.cache.get(request.url) != null) {
                        this.deliverCachedBitmap(request);
                    } else {
                        this.loadFromNetwork(request);
                    }
                }
            }
        }

        /**
         * Loads the specified image from network.
         *
         * @param request
         *            The load request.
         */
        private void loadFromNetwork(final LoadRequest request) {

            // On failure only a log line is written and the listener is never called, so callers
            // must not wait on it.
            final Bitmap bitmap = UrlBitmapLoader.loadBitmap(request.url);

            if (bitmap != null) {

                // The bitmap is cached before posting, so a later load() for this url can return
                // it at once.
                ImageLoader.this.cache.put(request.url, bitmap);

                ImageLoader.this.handler.post(new Runnable() {
                    public void run() {
                        if (request.listener != null) {
                            request.listener.onBitmapLoaded(bitmap);
                        }
                    }
                });
            } else {
                Log.e(LOG_TAG, "Image from <" + request.url
                        + "> was null!");
            }
        }

        /**
         * Delivers the cached bitmap on the handler's thread.
         *
         * @param request
         *            The load request.
         */
        private void deliverCachedBitmap(final LoadRequest request) {

            // The image is read again on the handler thread because a soft reference may be
            // cleared between the check in run() and delivery. In that case nothing is delivered.
            ImageLoader.this.handler.post(new Runnable() {
                public void run() {
                    if (request.listener != null) {
                        Bitmap image = ImageLoader.this.cache.get(request.url);
                        if (image != null) {
                            request.listener.onBitmapLoaded(image);
                        } else {
                            Log.w(LOG_TAG,
                                    "Image loader lost the image to GC.");
                        }
                    }
                }
            });
        }

        /**
         * Loads an image for a request with a specific mime type.
         *
         * @param request
         *            The load request
         */
        private void loadWithMimeType(final LoadRequest request) {
            // 100 marks a video file
            if (request.mimeType == 100) {
                final Bitmap bitmap = VideoThumbUtils
                        .createVideoThumbnail(request.url, 1);
                if (bitmap != null) {

                    // The thumbnail is stored under the url itself, the same key a network image
                    // for that url would use.
                    ImageLoader.this.cache.put(request.url, bitmap);

                    ImageLoader.this.handler.post(new Runnable() {
                        public void run() {
                            if (request.listener != null) {
                                request.listener.onBitmapLoaded(bitmap);
                            }
                        }
                    });
                } else {
                    Log.e(LOG_TAG, "Image from <" + request.url
                            + "> was null!");
                }
            } else {
                Bitmap bitmap = VideoThumbUtils.createThumbnail(request.url, request.mimeType);
                if (bitmap != null) {

                    ImageLoader.this.cache.put(request.url, bitmap);

                    final Bitmap finalBitmap = bitmap;
                    ImageLoader.this.handler.post(new Runnable() {
                        public void run() {
                            if (request.listener != null) {
                                request.listener.onBitmapLoaded(finalBitmap);
                            }
                        }
                    });
                } else {
                    Log.e(LOG_TAG, "Image from <" + request.url
                            + "> was null!");
                }
            }
        }
    }

    /**
     * A helper object for keeping track of an enqueued load request.
     *
     */
    private final class LoadRequest {
        public String url;
        public LoadCallback listener;
        /**
         * -1 means a plain network load. 100 selects the video branch, and any other value is
         * passed to createThumbnail as given.
         */
        public int mimeType = -1;
    }

    /**
     * Defines an image cache contract.
     *
     */
    protected interface ImageCache {
        public Bitmap get(String url);

        public boolean containsKey(String url);

        public void put(String url, Bitmap bitmap);
    }

    /**
     * A cache implementation that does absolutely nothing. Use this to turn
     * caching off.
     *
     */
    protected static class NullImageCache implements ImageCache {

        private final Context context;

        public NullImageCache(Context context) {
            super();
            this.context = context;
        }

        /**
         * get and containsKey always report a miss, so every load goes to the network and nothing
         * is kept.
         */
        public Bitmap get(String url) {
            return null;
        }

        public boolean containsKey(String url) {
            return false;
        }

        public void put(String url, Bitmap bitmap) {
            // do nothing
        }
    }

    /**
     * A class implementation that caches the images in a local memory HashMap.
     *
     */
    protected static class MemoryImageCache implements ImageCache {

        /**
         * Soft references let the VM free bitmaps under memory pressure. The map entries stay, so
         * containsKey can be true while get yields null.
         */
        private final HashMap<String, SoftReference<Bitmap>> cache;

        /**
         * The default constructor.
         */
        public MemoryImageCache() {
            this.cache = new HashMap<String, SoftReference<Bitmap>>();
        }

        public Bitmap get(String url) {
            // Callers check containsKey first; the key must be present here.
            return this.cache.get(url).get();
        }

        public boolean containsKey(String key) {
            return this.cache.containsKey(key);
        }

        public void put(String key, Bitmap bitmap) {
            this.cache.put(key, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * An ImageCache implementation that caches the images in local files.
     *
     */
    protected static class DiskImageCache implements ImageCache {

        private final Context context;

        /**
         * The default constructor.
         *
         * @param context
         *            The context.
         */
        public DiskImageCache(Context context) {
            super();
            this.context = context;
            // Each construction starts a new purge thread.
            purgeOldFiles();
        }

        public Bitmap get(String url) {
            File cacheFile = null;
            Bitmap result = null;
            if (url != null) {
                try {
                    cacheFile = new File(getCacheDirectory(this.context),
                            toCacheKey(url));
                    FileInputStream is = new FileInputStream(cacheFile);
                    result = BitmapFactory.decodeStream(is);
                    is.close();
                    Log.d(LOG_TAG, "Cache hit: " + url);
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "Error getting cache file.",
                            e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error closing cache file.",
                            e);
                }
            }
            return result;
        }

        public boolean containsKey(String url) {
            if (url == null) {
                return false;
            }
            File cacheFile = new File(getCacheDirectory(this.context),
                    toCacheKey(url));
            return cacheFile.exists();
        }

        public void put(String url, Bitmap image) {
            if (url != null) {
                try {
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

                    // PNG is used only when the url ends in "png", ignoring case; every other url,
                    // such as gif or webp, is stored as JPEG. Quality 50 applies to JPEG; PNG
                    // ignores it.
                    if (url.toLowerCase().endsWith("png")) {
                        format = Bitmap.CompressFormat.PNG;
                    }

                    File cacheFile = new File(getCacheDirectory(this.context),
                            toCacheKey(url));
                    // This overwrites any existing file for the same key.
                    FileOutputStream os = new FileOutputStream(cacheFile);
                    image.compress(format, 50, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "Error writing cache file. Is the path wrong?",
                            e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error closing cache file.",
                            e);
                }
            }
        }

        public static String toCacheKey(String url) {
            String key = null;
            if (url != null) {
                try {
                    final String algorithm = "MD5";
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    // ISO-8859-1 encodes each char as one byte, so url.length() equals the byte
                    // count. Chars outside that charset all become '?', so two such urls can share
                    // a key.
                    md.update(url.getBytes("iso-8859-1"), 0, url.length());
                    // The key is used as a file name, where '/' would mean a subdirectory.
                    key = ByteEncoder.encode(md.digest()).replace('/',
                            '-');
                } catch (NoSuchAlgorithmException e) {
                    Log.e(LOG_TAG, "Error making image key name", e);
                } catch (UnsupportedEncodingException e) {
                    Log.e(LOG_TAG, "Error making image key name", e);
                }
            }

            return key;
        }

        /**
         * Gets the location of the image cache directory.
         *
         * @param context
         *            The application context.
         * @return The file handle for the cache path.
         */
        public static String getCacheDirectory(Context context) {
            // This is a subdirectory of the app cache dir named after this class. It is created on
            // demand, checked on every call.
            File dir = new File(context.getCacheDir(), ImageLoader.class.getName());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir.getAbsolutePath();
        }

        /**
         * Runs on a separate thread and runs the purge files method.
         */
        private void purgeOldFiles() {
            new Thread(new Runnable() {
                public void run() {
                    // A threshold of 0 puts the cut-off at now, so every matching file in the
                    // files dir is removed regardless of age.
                    deleteFilesOlderThan(context.getFilesDir().getAbsolutePath(),
                            ".{22}==$", 0);

                    // Matching files in the cache directory are kept for 7 days.
                    deleteFilesOlderThan(getCacheDirectory(context),
                            ".{22}==$", 7);
                }

                /**
                 * Deletes files that haven't been modified in the specified
                 * number of days.
                 *
                 * @param directory
                 *            The directory to remove files from.
                 * @param condition A regex condition to look for an filter only matching filenames.
                 * @param threshold Number of days to consider.
                 */
                private void deleteFilesOlderThan(String directory, String condition, int threshold) {
                    // This is int arithmetic: 7 days gives 604,800,000 ms. The product stays in
                    // int range only for thresholds up to 24.
                    long cutOffMillis = new Date().getTime() - (86400000 * threshold);

                    File dir = new File(directory);
                    if (!dir.exists())
                        return;
                    String[] fileNames = dir.list();

                    File file = null;
                    for (String name : fileNames) {
                        // matches() needs the whole name to fit, so only 24-character names ending
                        // in "==" are touched; other files are left alone.
                        if (name.matches(condition)) {
                            file = new File(directory, name);
                            if (file.lastModified() < cutOffMillis) {
                                Log.d(LOG_TAG, "Removing from cache: " + name);
                                file.delete();
                            }
                        }
                    }
                }

            }).start();
        }
    }
}
