/*
 * Binds videos into list rows with a name, a formatted duration and a thumbnail loaded through
 * ThumbnailLoader at the size of the thumbnail's layout params. Tapping a row flips the item's
 * selected flag, updates its select button and reports the new state through VideoSelectListener.
 * The select button is shown only while the static multi-select flag on FragmentUpnpPhone is set.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Common.util.TimeFormatter;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;

import java.util.ArrayList;

public class UpnpVideoAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private ArrayList<IconifiedText> items;
	/**
	 * Set by every holder constructor; RecyclerView creates a holder before its first bind, so
	 * this is non-null by the time onBindViewHolder reads it.
	 */
	private ViewGroup.LayoutParams thumbnailParams;
	private VideoSelectListener listener;

	public UpnpVideoAdapter(Context context, ArrayList<IconifiedText> items) {
		this.mContext = context;
		this.items = items;
	}

	public void setData(ArrayList<IconifiedText> items) {
		this.items = items;
		// Rebinds all rows so names, durations and selection follow the new list.
		notifyDataSetChanged();
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_video, parent, false);
		VideoViewHolder viewHolder = new VideoViewHolder(v);
		v.setTag(viewHolder);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final VideoViewHolder viewHolder = (VideoViewHolder) holder;

		viewHolder.nameView.setText(items.get(position).getText());
		viewHolder.durationView.setText(TimeFormatter.formatDuration(items.get(position).getDuration()));

		if (FragmentUpnpPhone.multiSelectMode) {
			viewHolder.selectMoreView.setVisibility(View.VISIBLE);
			// Syncs the button so a recycled holder shows this item's state, not the previous
			// item's.
			updateSelection(position, viewHolder);
		} else {
			viewHolder.selectMoreView.setVisibility(View.GONE);
		}

		final String itemPath = items.get(position).getPath();
		// The tag lets the async callback skip results for a path this holder no longer shows.
		viewHolder.thumbnail.setTag(itemPath);
		final Bitmap bitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(itemPath, thumbnailParams.width, thumbnailParams.height, new ThumbnailLoader.ThumbnailCallback() {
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

		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// delivers a bitmap or its own placeholder.
		if (bitmap != null) {
			viewHolder.thumbnail.setImageBitmap(bitmap);
		} else {
			viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
		}

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle does not check the mode, so a tap outside multi-select still flips
				// the flag and notifies the listener while the button stays hidden.
				items.get(position).selected = !items.get(position).selected;
				updateSelection(position, viewHolder);

				if (listener != null) {
					listener.onItemSelectChanged(position, items.get(position).selected);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	class VideoViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public ImageView selectMoreView;
		public TextView nameView;
		public TextView durationView;
		private RelativeLayout itemLayout;

		public VideoViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
			selectMoreView = (ImageView) itemView.findViewById(R.id.iv_upnp_select_more);
			nameView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
			durationView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);
			itemView.findViewById(R.id.iv_upnp_select_choice_more).setVisibility(View.GONE);
			// Writes into the adapter-wide field that every bind reads.
			thumbnailParams = thumbnail.getLayoutParams();
		}
	}

	/**
	 * Sets only the button's selected state; its visibility is set by onBindViewHolder.
	 */
	public void updateSelection(int position, VideoViewHolder holder) {
		if (items.get(position).selected) {
			holder.selectMoreView.setSelected(true);
		} else {
			holder.selectMoreView.setSelected(false);
		}
	}

	public void setListener(VideoSelectListener listener) {
		this.listener = listener;
	}

	public interface VideoSelectListener {
		public void onItemSelectChanged(int position, boolean selected);
	}
}
