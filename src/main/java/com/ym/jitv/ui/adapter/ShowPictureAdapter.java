/*
 * Shows thumbnails of picture and video entries in a RecyclerView and marks one position as
 * selected. Each bind tags the image view with the entry path and asks ThumbnailLoader for a
 * thumbnail: the video loader for "video/mp4", the image loader otherwise. Any bitmap returned at
 * once is shown, or a placeholder shape if none. The asynchronous callback replaces it only while
 * the view still carries the same path. The target size comes from the image view's layout params,
 * captured when a holder is created, and clicks go to an optional listener.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;

import java.util.ArrayList;

public class ShowPictureAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy; setData swaps the reference and does not notify.
     */
    private ArrayList<IconifiedText> items;
    /**
     * Holds the bitmap the loader returned directly on the latest bind; every bind overwrites it.
     */
    private Bitmap currentBitmap;
    /**
     * Starts at 0, so the first item shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    /**
     * Requested thumbnail size. Each holder constructor writes it from the image view's layout
     * width and height, and each bind reads it for both loaders.
     */
    private android.graphics.Point imageSize = new android.graphics.Point();

    public ShowPictureAdapter(Context mContext, ArrayList<IconifiedText> items) {
        this.mContext = mContext;
        this.items = items;
    }

    public void setData(ArrayList<IconifiedText> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = (View) LayoutInflater.from(mContext).inflate(R.layout.item_recycler_show_picture,
                parent, false);
        PictureViewHolder getViewHolder = new PictureViewHolder(itemView);
        itemView.setTag(getViewHolder);
        return getViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PictureViewHolder pictureHolder = (PictureViewHolder) holder;
        final String itemPath = items.get(position).getPath();
        // The callbacks compare against this path tag, so once the holder is rebound to another
        // entry, a late thumbnail for the old path is ignored.
        pictureHolder.picture.setTag(itemPath);

        // Only an exact "video/mp4" type takes the video branch and shows the video icon. The mime
        // type must be non-null or equals throws.
        if (items.get(position).getMimeType().equals("video/mp4")) {
            currentBitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(items.get(position).getPath(), imageSize.x, imageSize.y, new ThumbnailLoader.ThumbnailCallback() {

                @Override
                public void onThumbnailLoaded(Bitmap bitmap, String path) {
                    if (itemPath.equals(pictureHolder.picture.getTag()))
                        showBitmap(bitmap, pictureHolder);
                }
            });
            pictureHolder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            pictureHolder.videoIcon.setVisibility(View.GONE);
            currentBitmap = ThumbnailLoader.getInstance().load(items.get(position).getPath(), imageSize, new ThumbnailLoader.ThumbnailCallback() {

                @Override
                public void onThumbnailLoaded(Bitmap bitmap, String path) {
                    if (itemPath.equals(pictureHolder.picture.getTag()))
                        showBitmap(bitmap, pictureHolder);
                }
            });
        }
        // Shows whatever the loader returned right away; a null result gives the placeholder until
        // the callback delivers a bitmap.
        showBitmap(currentBitmap, pictureHolder);
        if (position == selectedPosition) {
            pictureHolder.selectedBackground.setSelected(true);
        } else pictureHolder.selectedBackground.setSelected(false);

        // The click listener is attached only if one is set at bind time; rows bound before
        // setOnItemClickListener get no listener until they are rebound.
        if (listener != null) {
            pictureHolder.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(pictureHolder.picture, position);
                }
            });
        }
    }

    /**
     * Only stores the value; the caller must notify the adapter so the old and new rows rebind and
     * update their selected state.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    /**
     * A null bitmap, whether from the loader or a callback, falls back to the placeholder shape.
     */
    private void showBitmap(Bitmap bitmap, PictureViewHolder holder) {
        if (bitmap != null) {
            holder.picture.setImageBitmap(bitmap);
        } else {
            holder.picture.setImageResource(R.drawable.shape_upnp_image_bg);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture, selectedBackground, videoIcon;

        public PictureViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.iv_item_show_recycler);
            selectedBackground = (ImageView) itemView.findViewById(R.id.iv_item_show_recycler_bg);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_item_is_video);

            ViewGroup.LayoutParams params = picture.getLayoutParams();
            imageSize.set(params.width, params.height);
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);//回调函数
    }
}
