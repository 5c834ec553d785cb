/*
 * Builds one list of device media from two MediaStore queries on external storage, images first
 * and then videos, turning each row into an IconifiedText with path, display name, size text, a
 * fixed MIME type and DATE_TAKEN, plus DURATION for videos. The query sort orders only feed the
 * final Collections.sort, which orders by IconifiedText's compareTo and, being stable, keeps query
 * order among ties.
 */
package com.ym.jitv.ui.universal;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ym.jitv.Model.IconifiedText;

import java.util.ArrayList;
import java.util.Collections;

public class MediaScanner 
{


	// Returns all of the images and videos and their data stored on the device, sorted.
	public static ArrayList<IconifiedText> loadMediaItems(Context context) 
	{
		ArrayList<IconifiedText> list = new ArrayList<IconifiedText>();
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN }, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor or one with no rows skips that media kind, so the result can be empty.
		if (c != null && c.moveToFirst()) {
			do 
			{
				String data = c.getString(0);
				String name = c.getString(1);
				// Integer division: 1,536,000 bytes gives "1500", then " KB" is appended; anything
				// under 1024 bytes shows "0 KB".
				String size = Long.toString(c.getLong(2) / 1024);
				c.getString(3);
				String date = c.getLong(4)+"";
				size += " KB";
				IconifiedText it = new IconifiedText();
				
				it.setPath(data);
				it.setText(name);
				it.setInfo(size);
				// UPnPManager.run sends only items whose type is exactly "image/jpeg" to
				// playImage, so every image row gets this value.
				it.setMimeType("image/jpeg");
				it.setDate(Long.valueOf(date));
				
				list.add(it);
			} while (c.moveToNext());
		}
		c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION }, null,
				null, MediaStore.Video.Media.DATE_ADDED);
		int duration;
		if (c != null && c.moveToFirst()) {
			do 
			{
				String data = c.getString(0);
				String name = c.getString(1);
				String size = Long.toString(c.getLong(2) / 1024);
				c.getString(3);
				String date = c.getLong(4)+"";
				duration = c.getInt(5);
				size += " KB";
				IconifiedText it = new IconifiedText();
				
				it.setPath(data);
				it.setText(name);
				it.setInfo(size);
				it.setMimeType("video/mp4");
				it.setDate(Long.valueOf(date));
				it.setDuration(duration);
				list.add(it);
			} while (c.moveToNext());
		}
		
		Collections.sort(list);
		return list;
	}
}
