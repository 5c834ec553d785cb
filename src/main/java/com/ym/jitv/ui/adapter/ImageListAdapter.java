/*
 * Shows a grid of shared photos and videos, each of which can be selected with a tap. The
 * selection is stored on each item's selected field, so it survives rebinding, and every toggle is
 * reported to the OnItemSelectedListener. Thumbnails come from ThumbnailLoader, either returned at
 * once or delivered later through a callback. The image view's tag holds the item path, so a
 * recycled row ignores late results for an item it no longer shows.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;

import java.util.ArrayList;

/**
 * description : upnp分享照片适配器
 */
public class ImageListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<IconifiedText> items;
    private OnItemSelectedListener listener;
    /**
     * Holds whatever the loader returned for the most recent bind; it is overwritten on each
     * loadImage call.
     */
    private Bitmap bitmap;
    /**
     * Requested thumbnail size, shared by all rows and overwritten by each new holder from its
     * image view's layout params.
     */
    private Point imageSize = new Point();


    public ImageListAdapter(Context context, ArrayList<IconifiedText> list) {
        this.mContext = context;
        this.items = list;

    }

    /**
     * Replaces the list without notifying; the caller has to refresh the view.
     */
    public void setData(ArrayList<IconifiedText> list) {
        this.items = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_list, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ImageViewHolder holder1 = (ImageViewHolder) holder;

        // The image is loaded first, then the selection drawing is set from the item's current
        // flag.
        loadImage(position, holder1);
        updateSelection(position, holder1);
        // Each tap flips the item's flag and redraws only this row before telling the listener.
        // The position is the one captured at bind time.
        holder1.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                items.get(position).selected = !items.get(position).selected;
                updateSelection(position, holder1);

                if (listener != null) {
                    listener.onItemSelected(position, items.get(position).selected, items.get(position));
                }
            }
        });

    }

    public void updateSelection(int position, ImageViewHolder holder1) {
        // A null holder is ignored, so the method can be called for rows that are not on screen.
        if (holder1 == null) return;
        // Both views follow the flag through their selected state, which their drawables can
        // style.
        if (items.get(position).selected) {
            holder1.selectedIcon.setSelected(true);
            holder1.imageBg.setSelected(true);
        } else {
            holder1.selectedIcon.setSelected(false);
            holder1.imageBg.setSelected(false);
        }
    }

    private void loadImage(int position, final ImageViewHolder holder) {
        final String itemPath = items.get(position).getPath();
        // The tag is set before loading starts, so a callback can tell whether this holder still
        // shows the same path.
        holder.image.setTag(itemPath);
        // Only the exact type video/mp4 is treated as video; it gets a video thumbnail and the
        // video badge, and everything else is loaded as an image.
        if (items.get(position).getMimeType().equals("video/mp4")) {
            bitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(items.get(position).getPath(), imageSize.x, imageSize.y,
                    new ThumbnailLoader.ThumbnailCallback() {
                        @Override
                        public void onThumbnailLoaded(Bitmap bitmap, String path) {
                            if (!itemPath.equals(holder.image.getTag())) return;
                            if (bitmap != null) {
                                holder.image.setImageBitmap(bitmap);
                            } else {
                                // A failed load shows the same placeholder shape as a missing
                                // synchronous result.
                                holder.image.setImageResource(R.drawable.shape_upnp_image_bg);
                            }

                        }
                    });
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
            bitmap = ThumbnailLoader.getInstance().load(items.get(position).getPath(), imageSize,
                    new ThumbnailLoader.ThumbnailCallback() {
                        @Override
                        public void onThumbnailLoaded(Bitmap bitmap, String path) {
                            if (!itemPath.equals(holder.image.getTag())) return;
                            if (bitmap != null) {
                                holder.image.setImageBitmap(bitmap);
                            } else {
                                holder.image.setImageResource(R.drawable.shape_upnp_image_bg);
                            }
                        }
                    });
        }

        // Whatever the loader returned is shown at once, and the placeholder is shown if it
        // returned null. The callback sets the image again when it fires, if the holder still
        // shows this item.
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.shape_upnp_image_bg);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int postion, boolean isSelected, IconifiedText upnpImageInfo);
    }


    /**
     * An inner class, so its constructor can write the adapter's shared imageSize.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView imageBg;
        public ImageView selectedIcon;
        public ImageView videoIcon;


        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_videos);
            imageBg = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_bg);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_item_selected);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_item_is_video);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Each new holder overwrites the size, so every load uses the params of the most
            // recently created row.
            imageSize.set(params.width, params.height);
        }
    }

}
