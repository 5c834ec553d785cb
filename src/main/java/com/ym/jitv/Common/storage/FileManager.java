package com.ym.jitv.Common.storage;

import android.content.Context;

import com.ym.jitv.Common.util.AppStorage;

import java.io.File;

/**
 * 文件目录, beside AppStorage's shared folders (/Android/data/<package>/...):
 * notes/ holds the app's marker files (tiro.txt: the first-run guide has been seen),
 * download/ the downloaded update packages. Each folder is created when asked for.
 */
public class FileManager {

    private static final String NOTES_DIR = "notes";
    private static final String DOWNLOAD_DIR = "download";

    public static File getNotesDir(Context context) {
        return getAppDir(NOTES_DIR);
    }

    public static File getDownloadDir(Context context) {
        return getAppDir(DOWNLOAD_DIR);
    }

    private static File getAppDir(String name) {
        AppStorage storage = AppStorage.getInstance();
        if (storage.getDataDir() == null) {
            storage.createCommonDirs();
        }
        // the data folder is <base>/Android/data/<package>/data/, its parent the app's folder
        File dir = new File(storage.getDataDir().getParentFile(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
