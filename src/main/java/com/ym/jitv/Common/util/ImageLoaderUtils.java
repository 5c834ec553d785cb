package com.ym.jitv.Common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.x;
import android.util.Log;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.b.f.a;
import com.ym.jitv.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * All display methods use the static imageLoader, so init must run before any of them; until then
 * it is null.
 */
public class ImageLoaderUtils {
    private static final String TAG = "ImageLoderUtils";
    private static d_2 imageLoader;

    public static void init(Context  cxt) {
        imageLoader = d_2.AH();
        e_2 configuration = e_2.aN(cxt);
        imageLoader.a(configuration);
    }


    public static void displayImage(String url, ImageView imageView) {
        // A null url or view is only logged; nothing is loaded and no exception is thrown.
        if (url != null && imageView != null) {
            Log.i(TAG, "displayImage Url: " + url);
            imageLoader.a(url, imageView);
        } else {
            Log.e(TAG, (url == null) ? "url == null" : "imageView == null");
        }
    }

    public static void displayImageWithPlaceholder(String url, ImageView imageView, boolean loading) {
        if (imageView == null) {
            Log.e(TAG, "imageView == null");
        } else {
            // Only imageView is checked here; url is passed on as given. The same resource goes to
            // all three resource calls.
            c_2 displayOptions = new c_2.a().bR(loading)//设置是否需要缓存在内存中
                    .bT(loading)//设置是否需要缓存在sd卡中
                    .ha(R.mipmap.tiro_rec_hui)
                    .hc(R.mipmap.tiro_rec_hui)
                    .hb(R.mipmap.tiro_rec_hui)
                    .a(Bitmap.Config.RGB_565)   //设置为565型图,比普通的型图节省一半的内存
                    .AG();
            imageLoader.a(url, imageView, displayOptions);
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
    public static void displayImageWithResId(@x String url, @x ImageView imageView, @x int loadingResId) {
        // Both cache switches are always on, and loadingResId goes to all three resource calls.
        c_2 displayOptions = new c_2.a().bR(true)
                .bT(true)
                .ha(loadingResId)
                .hc(loadingResId)
                .hb(loadingResId)
                .a(Bitmap.Config.RGB_565)
                .AG();
        imageLoader.a(url, imageView, displayOptions);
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
    public static void displayImageWithOptionalPlaceholder(@x String url, @x ImageView imageView, boolean isShow) {
        c_2.a builder = new c_2.a()
                .bR(true)
                .bT(true)
                .a(Bitmap.Config.RGB_565);
        // With isShow false no resource is set at all, so the builder keeps its own defaults.
        if (isShow) {
            builder.ha(R.mipmap.ic_load_img)
                    .hc(R.mipmap.ic_load_img)
                    .hb(R.mipmap.ic_load_img);
        }
        c_2 displayOptions = builder.AG();
        imageLoader.a(url, imageView, displayOptions);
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
    public static void displayImageWithCallback(@x String url, @x ImageView imageView, boolean isShow, a listener) {
        // Apart from ignoring listener, this behaves exactly like
        // displayImageWithOptionalPlaceholder.
        c_2.a builder = new c_2.a()
                .bR(true)
                .bT(true)
                .a(Bitmap.Config.RGB_565);
        if (isShow) {
            builder.ha(R.mipmap.ic_load_img)
                    .hc(R.mipmap.ic_load_img)
                    .hb(R.mipmap.ic_load_img);
        }
        c_2 displayOptions = builder.AG();
        imageLoader.a(url, imageView, displayOptions);
    }

    /**
     * 从网络下载图片
     *
     * @param urlStr 图片url
     * @return Bitmap
     */
    public static Bitmap downloadBitmap(String urlStr) {
        Bitmap bm = null;
        try {
            // Any failure is caught and yields null, including a malformed URL or a non-HTTP
            // scheme that fails the cast below.
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            // getContentLength opens the connection itself, so connect() below has nothing left to
            // do. It returns -1 when no length is sent.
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
