package com.ym.jitv.Common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.ym.jitv.Common.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 电视截屏图片的存取. Captures are JPEG files (title + ".jpg") in one folder, Pictures/ScreenCapture
 * on external storage, each registered in MediaStore. The lists come from MediaStore, newest first
 * (date taken, then row id), so the capture pager and the grid, which use the same index, see the
 * same order. When the media store does not answer at all, the paths announced with addImagePath
 * whose files exist are listed instead, newest first.
 */
public class MediaUtils {

    private static final String TAG = "MediaUtils";
    private static final String CAPTURE_FOLDER = "ScreenCapture";
    private static final String JPEG_MIME_TYPE = "image/jpeg";

    /** Paths announced with addImagePath, newest first. */
    private static final ArrayList<String> addedPaths = new ArrayList<>();

    private static File getSaveDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                CAPTURE_FOLDER);
    }

    private static String generateFilepath(String title) {
        return new File(getSaveDirectory(), title + ".jpg").getAbsolutePath();
    }

    /**
     * 确保保存目录存在
     */
    public static boolean ensureSaveDirectory() {
        File dir = getSaveDirectory();
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 记录新截屏的路径: the file that saveImage writes for this title becomes the newest capture.
     */
    public static void addImagePath(String title) {
        String path = generateFilepath(title);
        synchronized (addedPaths) {
            addedPaths.remove(path);
            addedPaths.add(0, path);
        }
    }

    /**
     * 保存图片: writes the JPEG bytes to the capture folder as title.jpg and registers the file in
     * MediaStore. A width or height of 0 is read from the image. Returns the MediaStore row, or
     * null when the store did not take it (the file is kept).
     *
     * @throws IOException when there are no bytes or the file cannot be written
     */
    public static Uri saveImage(ContentResolver cr, String title, long date, Location location,
                                int orientation, byte[] jpeg, int width, int height) throws IOException {
        if (jpeg == null || jpeg.length == 0) {
            throw new IOException("no image data for " + title);
        }
        if (!ensureSaveDirectory()) {
            throw new IOException("cannot create " + getSaveDirectory());
        }
        String path = generateFilepath(title);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(jpeg);
        } finally {
            out.close();
        }

        if (width <= 0 || height <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, JPEG_MIME_TYPE);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.SIZE, jpeg.length);
        if (width > 0 && height > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        synchronized (addedPaths) {
            if (!addedPaths.contains(path)) {
                addedPaths.add(0, path);
            }
        }

        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.e(TAG, "insert " + path + " failed", e);
        }
        if (uri == null) {
            Log.w(TAG, "media store did not take " + path);
        }
        return uri;
    }

    /**
     * 删除图片: removes the MediaStore row and its file. Returns whether anything was removed.
     */
    public static boolean delete(ContentResolver cr, Uri uri) {
        if (uri == null) {
            return false;
        }
        String path = null;
        int rows = 0;
        try {
            Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            rows = cr.delete(uri, null, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "delete " + uri + " failed", e);
        }
        boolean fileDeleted = false;
        if (path != null) {
            File file = new File(path);
            fileDeleted = file.exists() && file.delete();
            synchronized (addedPaths) {
                addedPaths.remove(path);
            }
        }
        return rows > 0 || fileDeleted;
    }

    /**
     * 所有截屏图片的路径, newest first; only files that exist.
     */
    public static ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = null;
        if (AppConfig.mContext != null) {
            String folder = getSaveDirectory().getAbsolutePath();
            try {
                cursor = AppConfig.mContext.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns.DATA},
                        MediaStore.Images.ImageColumns.DATA + " LIKE ?",
                        new String[]{folder + "/%"},
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, "
                                + MediaStore.Images.ImageColumns._ID + " DESC");
            } catch (RuntimeException e) {
                Log.e(TAG, "query failed", e);
                cursor = null;
            }
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && !paths.contains(path) && new File(path).isFile()) {
                        paths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            synchronized (addedPaths) {
                for (String path : addedPaths) {
                    if (new File(path).isFile()) {
                        paths.add(path);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * 截屏图片的路径: the same list, in the same order, as getImagePaths.
     */
    public static ArrayList<String> getScreenCapturePaths() {
        return getImagePaths();
    }
}
