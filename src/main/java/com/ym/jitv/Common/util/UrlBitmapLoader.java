/*
 * Turns an image location into a Bitmap. A string starting with "http" is downloaded over
 * HttpURLConnection with 10-second connect and read timeouts, and any other string is decoded as a
 * local file path. Null input or any download failure gives null.
 */
package com.ym.jitv.Common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image for ImageLoader: a http(s) url is downloaded, anything else is read as a file path.
 */
public class UrlBitmapLoader {

    public static Bitmap loadBitmap(String url) {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http")) {
            return BitmapFactory.decodeFile(url);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs after the decoded bitmap or null has been chosen as the result, so the
            // connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
