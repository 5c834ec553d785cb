/*
 * Grid cell that shows a captured image's thumbnail and deletes that image when tapped. bind must
 * come after inflation, because onFinishInflate looks up the child views it uses. bind stores the
 * entry and adapter, shows the checked overlay and enables clicks only when isReady is true, and
 * sets the thumbnail from the loader's immediate return or later through onBitmapLoaded. A click
 * resolves the file's media-store URI, deletes it, drops the entry from the adapter's data and
 * refreshes the grid.
 */
package com.ym.jitv.ui.capture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ym.jitv.Common.util.ImageLoader;
import com.ym.jitv.Common.util.MediaUtils;
import com.ym.jitv.Model.ImageEntry;
import com.ym.jitv.R;
import com.ym.jitv.ui.adapter.BaseListAdapter;

import java.io.File;

/**
 * 捕获图片项
 */
public class CaptureGridItem extends RelativeLayout implements View.OnClickListener,
        ImageLoader.LoadCallback{

    private ImageView iconView;
    private ImageView checkedView;
    private ImageEntry entry;
    private Context mContext;
    private BaseListAdapter adapter;

    public CaptureGridItem(Context context) {
        super(context, null);
    }

    public CaptureGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon);
        checkedView = (ImageView) findViewById(R.id.checked);
        checkedView.setVisibility(View.GONE);
        // setOnClickListener makes the view clickable, but bind then sets clickability from
        // isReady.
        this.setOnClickListener(this);
    }

    public final void bind(Context context, Object object, BaseListAdapter adapter, boolean isReady) {
        mContext = context;
        entry = (ImageEntry) object;
        this.adapter = adapter;
        if (isReady) {
            this.setClickable(true);
            checkedView.setVisibility(View.VISIBLE);
        } else {
            checkedView.setVisibility(View.GONE);
            this.setClickable(false);
        }
        // A non-null return is shown at once; otherwise the bitmap arrives through onBitmapLoaded.
        Bitmap thumbnail = ImageLoader.withNoCache(getContext()).load(entry.getPath(), this, 1);
        if (thumbnail != null) {
            iconView.setImageBitmap(thumbnail);
        }
    }

    public final void recycle() {
    }

    @Override
    public void onClick(View v) {
        // 删除图片
        Uri imageUri = findImageUri(mContext, new File(entry.getPath()));
        ContentResolver cr = mContext.getContentResolver();
        MediaUtils.delete(cr, imageUri);
        adapter.getData().remove(entry);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBitmapLoaded(Bitmap bm) {
        if (bm != null) {
            iconView.setImageBitmap(bm);
        }
    }

    public static Uri findImageUri(Context context, File f) {
        Uri videoUri = null;
        String filePath = f.getAbsolutePath();
        ContentResolver cr = context.getContentResolver();
        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = {filePath};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID }, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            videoUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else if (f.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            videoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both branches, after its _ID has been read.
        if (cursor != null) {
            cursor.close();
        }
        return videoUri;
    }
}
