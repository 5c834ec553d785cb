package com.ym.jitv.Common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Reads the phone's pictures from MediaStore and groups them by the folder that holds them.
 */
public class UpnpPictureLoader {

    /**
     * One bean per folder, the folder of the newest picture first. Each folder's pictures are
     * sorted newest first and its first four paths are the folder's preview. An empty list means
     * the phone has no pictures.
     */
    public static ArrayList<UpnpRecyclerBean> loadPictureFolders(Context context) {
        ArrayList<UpnpRecyclerBean> folders = new ArrayList<UpnpRecyclerBean>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (c == null) {
            return folders;
        }
        // Folder name -> its pictures, in the order the folders first appear.
        LinkedHashMap<String, ArrayList<IconifiedText>> groups = new LinkedHashMap<String, ArrayList<IconifiedText>>();
        try {
            while (c.moveToNext()) {
                String data = c.getString(0);
                if (data == null) {
                    continue;
                }
                IconifiedText it = new IconifiedText();
                it.setPath(data);
                it.setText(c.getString(1) != null ? c.getString(1) : fileName(data));
                it.setInfo(c.getLong(2) / 1024 + " KB");
                // Only "image/jpeg" is shown as a still picture by UPnPManager.
                it.setMimeType("image/jpeg");
                it.setDate(c.getLong(3));

                addToFolder(groups, it);
            }
        } finally {
            c.close();
        }
        return toFolders(groups);
    }

    /**
     * Adds a media item to the list of its folder, in the order the folders first appear. Also
     * used by the video and music loaders.
     */
    static void addToFolder(LinkedHashMap<String, ArrayList<IconifiedText>> groups, IconifiedText it) {
        String folder = folderName(it.getPath());
        ArrayList<IconifiedText> list = groups.get(folder);
        if (list == null) {
            list = new ArrayList<IconifiedText>();
            groups.put(folder, list);
        }
        list.add(it);
    }

    /**
     * One bean per folder; the provider may ignore the sort order, so the folders are ordered here
     * by their newest item.
     */
    static ArrayList<UpnpRecyclerBean> toFolders(LinkedHashMap<String, ArrayList<IconifiedText>> groups) {
        ArrayList<UpnpRecyclerBean> folders = new ArrayList<UpnpRecyclerBean>();
        for (String name : groups.keySet()) {
            folders.add(makeFolder(name, groups.get(name)));
        }
        Collections.sort(folders, new Comparator<UpnpRecyclerBean>() {
            @Override
            public int compare(UpnpRecyclerBean a, UpnpRecyclerBean b) {
                return a.getPathList().get(0).compareTo(b.getPathList().get(0));
            }
        });
        return folders;
    }

    /**
     * A folder bean: its items sorted newest first, the first four paths its preview.
     */
    static UpnpRecyclerBean makeFolder(String name, ArrayList<IconifiedText> list) {
        Collections.sort(list);
        UpnpRecyclerBean bean = new UpnpRecyclerBean();
        bean.setFolderName(name);
        bean.setPathList(list);
        bean.setImageCounts(list.size());
        bean.setFirstImagePath(list.get(0).getPath());
        if (list.size() > 1) bean.setSecondImagePath(list.get(1).getPath());
        if (list.size() > 2) bean.setThirdImagePath(list.get(2).getPath());
        if (list.size() > 3) bean.setFourthImagePath(list.get(3).getPath());
        return bean;
    }

    /**
     * "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera".
     */
    private static String folderName(String path) {
        int end = path.lastIndexOf('/');
        if (end <= 0) {
            return "";
        }
        int start = path.lastIndexOf('/', end - 1);
        return path.substring(start + 1, end);
    }

    private static String fileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
