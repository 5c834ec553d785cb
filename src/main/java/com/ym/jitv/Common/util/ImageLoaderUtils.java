/*
 * Wraps the Universal Image Loader singleton kept in a static field, so init must run once before
 * any display method, or every call to the field throws a NullPointerException. Each display
 * method builds a DisplayImageOptions from its flags and passes it, with the url and view, to the
 * library, which loads and binds the image asynchronously. downloadBitmap stands apart: it fetches
 * and decodes a bitmap synchronously over a plain URL connection and uses neither the singleton
 * nor its caches.
 */
package com.ym.jitv.Common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ym.jitv.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoaderUtils {
    private static final String TAG = "ImageLoderUtils";
    /**
     * Shared by all the static methods and stays null until init assigns it.
     */
    private static ImageLoader imageLoader;

    public static void init(Context  cxt) {
        imageLoader = ImageLoader.getInstance();
        // Default configuration only: no custom cache sizes, thread pool or decoder are set here.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(cxt);
        imageLoader.init(configuration);
    }


    /**
     * Uses the library's default display options, so no placeholder is shown and no caching is
     * requested beyond the defaults.
     */
    public static void displayImage(String url, ImageView imageView) {
        if (url != null && imageView != null) {
            Log.i(TAG, "displayImage Url: " + url);
            imageLoader.displayImage(url, imageView);
        } else {
            // The url is tested first, so when both arguments are null only "url == null" is
            // logged.
            Log.e(TAG, (url == null) ? "url == null" : "imageView == null");
        }
    }

    /**
     * The flag switches memory and disk caching together and has no effect on placeholders, which
     * are always shown. A null url is not rejected here and is handled by the empty-uri image.
     */
    public static void displayImageWithPlaceholder(String url, ImageView imageView, boolean loading) {
        if (imageView == null) {
            Log.e(TAG, "imageView == null");
        } else {
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(loading)//设置是否需要缓存在内存中
                    .cacheOnDisk(loading)//设置是否需要缓存在sd卡中
                    .showImageOnLoading(R.mipmap.tiro_rec_hui)
                    .showImageOnFail(R.mipmap.tiro_rec_hui)
                    .showImageForEmptyUri(R.mipmap.tiro_rec_hui)
                    .bitmapConfig(Bitmap.Config.RGB_565)   //设置为565型图,比普通的型图节省一半的内存
                    .build();
            imageLoader.displayImage(url, imageView, displayOptions);
        }
    }
    /**
     * 以指定的默认图片显示图片
     *
     * @param url
     *          图片url
     * @param imageView
     *         ImageView控件
     * @param loadingResId
     *         默认显示图片Id
     */
    public static void displayImageWithResId(@NonNull String url, @NonNull ImageView imageView, @NonNull int loadingResId) {
        // Caching is always on, and the one resource covers the loading, failed and empty-url
        // states.
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(loadingResId)
                .showImageOnFail(loadingResId)
                .showImageForEmptyUri(loadingResId)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(url, imageView, displayOptions);
    }

    /**
     * 显示图片,可选是否使用默认图片
     *
     * @param url
     *         图片url
     * @param imageView
     *         ImageView控件
     * @param isShow
     *          显示默认图片或不显示默认图片
     */
    public static void displayImageWithOptionalPlaceholder(@NonNull String url, @NonNull ImageView imageView, boolean isShow) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // When isShow is false, no loading, failure or empty-url image is set in the options.
        if (isShow) {
            builder.showImageOnLoading(R.mipmap.ic_load_img)
                    .showImageOnFail(R.mipmap.ic_load_img)
                    .showImageForEmptyUri(R.mipmap.ic_load_img);
        }
        DisplayImageOptions displayOptions = builder.build();
        imageLoader.displayImage(url, imageView, displayOptions);
    }

    /**
     * 显示图片,可选是否使用默认图片
     *
     * @param url
     *          图片url
     * @param imageView
     *         ImageView控件
     * @param isShow
     *           显示默认图片或不显示默认图片
     * @param listener
     *          图片加载监听器(未使用)
     */
    public static void displayImageWithCallback(@NonNull String url, @NonNull ImageView imageView, boolean isShow, ImageLoadingListener listener) {
        // Builds the same options as displayImageWithOptionalPlaceholder for the same isShow
        // value.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (isShow) {
            builder.showImageOnLoading(R.mipmap.ic_load_img)
                    .showImageOnFail(R.mipmap.ic_load_img)
                    .showImageForEmptyUri(R.mipmap.ic_load_img);
        }
        DisplayImageOptions displayOptions = builder.build();
        imageLoader.displayImage(url, imageView, displayOptions);
    }

    /**
     * 从网络下载图片
     *
     * @param urlStr 图片url
     * @return Bitmap
     */
    public static Bitmap downloadBitmap(String urlStr) {
        // Blocks until the whole image is read, so it must be called off the main thread; any
        // exception, including a failed decode or a non-HTTP url failing the cast below, is
        // printed and gives null.
        Bitmap bm = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            // Read before connect; the value is -1 when the server sends no length, for example
            // with chunked transfer.
            int length = ((HttpURLConnection) conn).getContentLength(); //获取文件大小
            conn.connect();// 进行连接

            InputStream is = conn.getInputStream();
            // 文件大小未知时使用默认缓冲区
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }
}
