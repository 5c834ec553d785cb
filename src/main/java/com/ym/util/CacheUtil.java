/*
 * Measures and empties the app's cache folders. getFolderSizeText walks a folder recursively, sums
 * the file lengths and formats the total with 1024-based units. clearAppCache deletes everything
 * below the internal and external cache folders, depth first. Null or missing folders count as
 * zero and are skipped.
 */
package com.ym.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存管理
 */
public class CacheUtil {

    /**
     * 文件夹大小, as text such as "0B", "512B", "1.5KB", "12.25MB" or "1.02GB".
     */
    public static String getFolderSizeText(File dir) {
        return formatSize(getFolderSize(dir));
    }

    /**
     * 清除缓存: the app's cache folders on internal and external storage. The folders stay,
     * their contents go.
     */
    public static void clearAppCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and such a folder then adds
        // nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A directory's contents are deleted first because File.delete only removes an
                // empty directory.
                deleteContents(child);
            }
            child.delete();
        }
    }

    /**
     * For example, 1536 bytes gives 1.5KB, and exactly 1048576 bytes falls into the MB branch as
     * 1MB; the pattern #.## keeps at most two decimals and drops trailing zeros.
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
