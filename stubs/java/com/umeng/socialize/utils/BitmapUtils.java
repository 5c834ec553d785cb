// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// image helpers the app's WeixinMessageBuilder calls. Nothing is downloaded: a URL image is read only
// from the SDK's cache folder.
package com.umeng.socialize.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.socialize.UMShareAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

    /**
     * Re-encodes the image as JPEG, lowering the quality and then the size, until it fits in
     * maxBytes; returns the smallest result reached (the input if it cannot be decoded).
     */
    public static byte[] compressBitmap(byte[] data, int maxBytes) {
        if (data == null || data.length <= maxBytes) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return data;
        }
        byte[] best = data;
        int quality = 90;
        for (int round = 0; round < 12; round++) {
            byte[] out = encode(bitmap, quality);
            if (out != null && out.length < best.length) {
                best = out;
            }
            if (best.length <= maxBytes) {
                break;
            }
            if (quality > 40) {
                quality -= 15;
            } else {
                int w = Math.max(1, bitmap.getWidth() * 3 / 4);
                int h = Math.max(1, bitmap.getHeight() * 3 / 4);
                if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
                    break;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        }
        return best;
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return null;
        }
        return out.toByteArray();
    }

    /** Where an image from this URL is cached (the file may not exist). */
    public static String getCachePath(String url) {
        String name = Integer.toHexString(String.valueOf(url).hashCode());
        return new File(UMShareAPI.cacheDir(), name).getAbsolutePath();
    }

    /**
     * The cached image of the URL, scaled down to about width x height, or null when it is not in
     * the cache (no download).
     */
    public static Bitmap loadScaledImage(String url, int width, int height) {
        String path = getCachePath(url);
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
