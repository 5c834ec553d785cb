/*
 * Binds image and video items into grid cells, loading each cell's thumbnail through
 * ThumbnailLoader and showing a video mark on videos. A tap either toggles the item's selected
 * flag and reports it through ItemClickListener.onItemSelected, while the static multi-select flag
 * on FragmentUpnpPhone is set, or reports a plain onItemClick. Each view holder writes its
 * thumbnail's layout size into the shared imageSize point, which the thumbnail loads then use as
 * their target size.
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
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;

import java.util.ArrayList;

public class UpnpImageVideoAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private ArrayList<IconifiedText> items;
	/**
	 * Filled by each holder constructor from the thumbnail's layout params; each new holder
	 * overwrites the previous values.
	 */
	private Point imageSize = new Point();
	/**
	 * Holds only the latest synchronous load result and is reassigned on each bind before it is
	 * read.
	 */
	private Bitmap loadedBitmap;
	private ItemClickListener listener;

	public UpnpImageVideoAdapter(Context context, ArrayList<IconifiedText> items) {
		this.mContext = context;
		this.items = items;
	}

	public void setData(ArrayList<IconifiedText> items) {
		// Replaces the list without calling notifyDataSetChanged, so the caller has to refresh the
		// view.
		this.items = items;
	}

	@Override
	public ImageVideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_images_video, parent, false);
		ImageVideoViewHolder viewHolder = new ImageVideoViewHolder(v);
		v.setTag(viewHolder);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ImageVideoViewHolder viewHolder = (ImageVideoViewHolder) holder;

		// The thumbnail is loaded before the selection marks are set, so each bind resets both on
		// a recycled holder.
		loadThumbnail(position, viewHolder);

		if (FragmentUpnpPhone.multiSelectMode) {
			viewHolder.selectedMark.setVisibility(View.VISIBLE);
			updateSelection(position, viewHolder);
		} else {
			viewHolder.selectedMark.setVisibility(View.GONE);
		}

		viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FragmentUpnpPhone.multiSelectMode) {
					// position is the one captured at bind time; the flag lives on the item, so it
					// survives a rebind.
					items.get(position).selected = !items.get(position).selected;
					updateSelection(position, viewHolder);

					if (listener != null) {
						listener.onItemSelected(position, items.get(position).selected, items.get(position));
					}
				} else {
					if (listener != null) {
						listener.onItemClick(v, position);
					}
				}
			}
		});
	}

	private void updateSelection(int position, ImageVideoViewHolder viewHolder) {
		if (items.get(position).selected) {
			viewHolder.selectedMark.setSelected(true);
			viewHolder.selectBackground.setSelected(true);
		} else {
			viewHolder.selectedMark.setSelected(false);
			viewHolder.selectBackground.setSelected(false);
		}
	}

	private void loadThumbnail(int position, final ImageVideoViewHolder viewHolder) {
		final String itemPath = items.get(position).getPath();
		// The tag records the path this holder now shows; both callbacks compare against it and
		// drop results for a path the holder no longer displays, e.g. after scrolling reuses it.
		viewHolder.thumbnail.setTag(itemPath);
		// Only the exact MIME string video/mp4 takes the video branch; every other type is loaded
		// as an image and gets no video mark.
		if (items.get(position).getMimeType().equals("video/mp4")) {
			loadedBitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(items.get(position).getPath(), imageSize.x, imageSize.y, new ThumbnailLoader.ThumbnailCallback() {
				@Override
				public void onThumbnailLoaded(Bitmap bitmap, String path) {
					if (!itemPath.equals(viewHolder.thumbnail.getTag())) {
						return;
					}
					if (bitmap != null) {
						viewHolder.thumbnail.setImageBitmap(bitmap);
					} else {
						viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
					}
				}
			});
			viewHolder.videoMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoMark.setVisibility(View.GONE);
			loadedBitmap = ThumbnailLoader.getInstance().load(items.get(position).getPath(), imageSize, new ThumbnailLoader.ThumbnailCallback() {
				@Override
				public void onThumbnailLoaded(Bitmap bitmap, String path) {
					if (!itemPath.equals(viewHolder.thumbnail.getTag())) {
						return;
					}
					if (bitmap != null) {
						viewHolder.thumbnail.setImageBitmap(bitmap);
					} else {
						viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
					}
				}
			});
		}

		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// sets a bitmap or its own placeholder.
		if (loadedBitmap != null) {
			viewHolder.thumbnail.setImageBitmap(loadedBitmap);
		} else {
			viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class ImageVideoViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public ImageView selectBackground;
		public ImageView selectedMark;
		public ImageView videoMark;

		public ImageVideoViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_videos);
			selectBackground = (ImageView) itemView.findViewById(R.id.iv_item_recycler_images_bg);
			selectedMark = (ImageView) itemView.findViewById(R.id.iv_item_selected);
			videoMark = (ImageView) itemView.findViewById(R.id.iv_item_is_video);
			ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
			// Writes into the adapter's shared imageSize, not a per-holder field.
			imageSize.set(params.width, params.height);
		}
	}

	/**
	 * onItemClick fires outside multi-select mode with the tapped view; onItemSelected fires
	 * inside it with the new flag and the item.
	 */
	public interface ItemClickListener {
		public void onItemClick(View view, int position);

		public void onItemSelected(int position, boolean select, IconifiedText text);
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
