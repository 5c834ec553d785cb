// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: an
// image to share, from a bitmap or a drawable resource, with the members the app's
// WeixinMessageBuilder calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.socialize.UMShareAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageMedia extends UMediaObject {

    protected final Context context;
    private final Bitmap bitmap;
    private final int resId;

    protected ImageMedia(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.resId = 0;
    }

    protected ImageMedia(Context context, int resId) {
        this.context = context;
        this.bitmap = null;
        this.resId = resId;
    }

    /** The image as a bitmap, or null (no bitmap, or the resource cannot be decoded). */
    Bitmap asBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        if (resId != 0 && context != null) {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }

    /** PNG when the image has transparency, JPEG otherwise; null without an image. */
    @Override
    public byte[] toBytes() {
        Bitmap image = asBitmap();
        if (image == null || image.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (image.hasAlpha()) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return out.toByteArray();
    }

    public byte[] getImageBytes() {
        return toBytes();
    }

    /** The image written to a file in the SDK's cache folder, or null if there is no image. */
    public File getImageFile() {
        byte[] data = toBytes();
        if (data == null) {
            return null;
        }
        File dir = UMShareAPI.cacheDir();
        dir.mkdirs();
        File file = new File(dir, "image_" + Integer.toHexString(java.util.Arrays.hashCode(data)));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
