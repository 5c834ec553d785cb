package com.ym.jitv.Common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the phone's songs from MediaStore: all of them as group 0, then one group per folder.
 */
public class UpnpMusicLoader {

    /**
     * Group 0 is "全部音乐" and holds every song; each following bean is one folder. Group 0 holds
     * its own item objects, so selecting in it does not select in a folder and the other way
     * round. A song's text is its title and its info the artist. An empty list means the phone
     * has no music.
     */
    public static ArrayList<UpnpRecyclerBean> loadMusicGroups(Context context) {
        ArrayList<UpnpRecyclerBean> groups = new ArrayList<UpnpRecyclerBean>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return groups;
        }
        ArrayList<IconifiedText> all = new ArrayList<IconifiedText>();
        // Folder name -> its songs, in the order the folders first appear.
        LinkedHashMap<String, ArrayList<IconifiedText>> folders = new LinkedHashMap<String, ArrayList<IconifiedText>>();
        try {
            while (c.moveToNext()) {
                String data = c.getString(0);
                if (data == null) {
                    continue;
                }
                all.add(readSong(c));
                UpnpPictureLoader.addToFolder(folders, readSong(c));
            }
        } finally {
            c.close();
        }
        if (all.size() == 0) {
            return groups;
        }

        groups.addAll(UpnpPictureLoader.toFolders(folders));
        groups.add(0, UpnpPictureLoader.makeFolder("全部音乐", all));
        return groups;
    }

    private static IconifiedText readSong(Cursor c) {
        String data = c.getString(0);
        String title = c.getString(1);
        String mime = c.getString(3);
        IconifiedText it = new IconifiedText();
        it.setPath(data);
        it.setText(title != null ? title : data.substring(data.lastIndexOf('/') + 1));
        it.setInfo(c.getString(2) != null ? c.getString(2) : "");
        it.setMimeType(mime != null ? mime : "audio/mpeg");
        // DATE_ADDED is in seconds.
        it.setDate(c.getLong(4) * 1000);
        it.setDuration(c.getInt(5));
        return it;
    }


}
