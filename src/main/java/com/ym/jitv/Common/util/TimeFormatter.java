package com.ym.jitv.Common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Video durations as text, and the phone's videos grouped by folder.
 */
public class TimeFormatter {

    /**
     * Milliseconds as hours:minutes:seconds, hours not wrapped: 3725000 gives "01:02:05".
     */
    public static String formatDuration(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Group 0 is "全部视频" and holds every video; each following bean is one folder. Group 0 holds
     * its own item objects, so selecting in it does not select in a folder and the other way
     * round. An empty list means the phone has no videos.
     */
    public static ArrayList<UpnpRecyclerBean> loadVideoFolders(Context context) {
        ArrayList<UpnpRecyclerBean> folders = new ArrayList<UpnpRecyclerBean>();
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (c == null) {
            return folders;
        }
        ArrayList<IconifiedText> all = new ArrayList<IconifiedText>();
        // Folder name -> its videos, in the order the folders first appear.
        LinkedHashMap<String, ArrayList<IconifiedText>> groups = new LinkedHashMap<String, ArrayList<IconifiedText>>();
        try {
            while (c.moveToNext()) {
                String data = c.getString(0);
                if (data == null) {
                    continue;
                }
                all.add(readVideo(c));
                UpnpPictureLoader.addToFolder(groups, readVideo(c));
            }
        } finally {
            c.close();
        }
        if (all.size() == 0) {
            return folders;
        }

        folders.addAll(UpnpPictureLoader.toFolders(groups));
        folders.add(0, UpnpPictureLoader.makeFolder("全部视频", all));
        return folders;
    }

    private static IconifiedText readVideo(Cursor c) {
        String data = c.getString(0);
        IconifiedText it = new IconifiedText();
        it.setPath(data);
        it.setText(c.getString(1) != null ? c.getString(1) : data.substring(data.lastIndexOf('/') + 1));
        it.setInfo(c.getLong(2) / 1024 + " KB");
        // The lists and the players check for exactly "video/mp4".
        it.setMimeType("video/mp4");
        it.setDate(c.getLong(3));
        it.setDuration(c.getInt(4));
        return it;
    }


}
