/*
 * Binds picture folders into grid cells with the folder name, item count and a thumbnail of the
 * folder's first item, and opens the image activity with the folder's path list when the thumbnail
 * is tapped. In multi-select mode, read from the static flag on FragmentUpnpPhone, a cell's select
 * button flips the folder's selectAll flag, writes it onto every item in the folder and refreshes
 * the shared select-all view. Thumbnails load through ThumbnailLoader at the size held in
 * imageSize, which each view holder's constructor fills from its thumbnail's layout params.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.universal.UpnpImageActivity;

import java.util.ArrayList;

public class UpnpPictureFolderAdapter extends RecyclerView.Adapter {
	private Context mContext;
	private ArrayList<UpnpRecyclerBean> folders = new ArrayList<>();
	/**
	 * Shared by all holders and overwritten by each holder constructor.
	 */
	private Point imageSize = new Point();
	private Bitmap loadedBitmap;
	/**
	 * May be null, in which case updateSelectAllView does nothing.
	 */
	private TextView selectAllView;

	public UpnpPictureFolderAdapter(Context context, ArrayList<UpnpRecyclerBean> folders, TextView selectAllView) {
		this.folders = folders;
		this.mContext = context;
		this.selectAllView = selectAllView;
	}

	public void setFolders(ArrayList<UpnpRecyclerBean> folders) {
		this.folders = folders;
		notifyDataSetChanged();
	}

	@Override
	public PictureFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_picture, parent, false);
		PictureFolderViewHolder pictureFolderViewHolder = new PictureFolderViewHolder(v);
		v.setTag(pictureFolderViewHolder);
		return pictureFolderViewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final PictureFolderViewHolder viewHolder = (PictureFolderViewHolder) holder;
		final UpnpRecyclerBean folder = folders.get(position);

		if (FragmentUpnpPhone.multiSelectMode) {
			viewHolder.selectMoreView.setVisibility(View.VISIBLE);
			viewHolder.selectMoreView.setSelected(folder.selectAll);
		} else {
			// INVISIBLE keeps the button's space, so the cell layout stays the same in both modes.
			viewHolder.selectMoreView.setVisibility(View.INVISIBLE);
		}

		viewHolder.nameView.setText(folder.getFolderName());
		// A plain count with no suffix, e.g. a folder of 7 items shows 7.
		viewHolder.countView.setText(folder.getPathList().size() + "");

		final String firstPath = folder.getFirstImagePath();
		// The tag marks the path this holder now shows, so a late callback for a path it no longer
		// shows is ignored.
		viewHolder.thumbnail.setTag(firstPath);
		// The MIME type of the first item picks the video or image loader, so every folder must
		// hold at least one item, or get(0) throws IndexOutOfBoundsException.
		if (folder.getPathList().get(0).getMimeType().equals("video/mp4")) {
			loadedBitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(folder.getFirstImagePath(), imageSize.x, imageSize.y, new ThumbnailLoader.ThumbnailCallback() {
				@Override
				public void onThumbnailLoaded(Bitmap bitmap, String path) {
					if (!firstPath.equals(viewHolder.thumbnail.getTag()))
						return;
					if (bitmap != null) {
						viewHolder.thumbnail.setImageBitmap(bitmap);
					} else {
						viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
					}
				}
			});
		} else {
			loadedBitmap = ThumbnailLoader.getInstance().load(folder.getFirstImagePath(), imageSize, new ThumbnailLoader.ThumbnailCallback() {
				@Override
				public void onThumbnailLoaded(Bitmap bitmap, String path) {
					if (!firstPath.equals(viewHolder.thumbnail.getTag()))
						return;
					if (bitmap != null) {
						viewHolder.thumbnail.setImageBitmap(bitmap);
					} else {
						viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
					}
				}
			});
		}

		// A non-null synchronous result is shown now; otherwise the placeholder shows until the
		// callback runs.
		if (loadedBitmap != null) {
			viewHolder.thumbnail.setImageBitmap(loadedBitmap);
		} else {
			viewHolder.thumbnail.setImageResource(R.drawable.shape_upnp_image_bg);
		}

		viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpnpImageActivity.class);
				// The activity receives the whole path list, the folder name as title and the
				// folder's row position as listPosition.
				intent.putExtra("list", folder.getPathList());
				intent.putExtra("title", folder.getFolderName());
				intent.putExtra("listPosition", position);
				mContext.startActivity(intent);
			}
		});

		viewHolder.selectMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FragmentUpnpPhone.multiSelectMode) {
					// Flips the folder flag and copies it onto each item so item selection matches
					// the folder; unlike UpnpFolderAdapter, no adapter-wide flag changes and no
					// rebind follows.
					folder.selectAll = !folder.selectAll;
					for (int i = 0; i < folder.getPathList().size(); i++) {
						folder.getPathList().get(i).selected = folder.selectAll;
					}

					if (folder.selectAll) {
						v.setSelected(true);
					} else {
						v.setSelected(false);
					}

					// On select the shared view is enabled at once; on deselect every folder is
					// rescanned for one still fully selected.
					updateSelectAllView(folder.selectAll);
				}
			}
		});
	}

	// The select-all view stays enabled while at least one folder is fully selected
	private void updateSelectAllView(boolean isSelected) {
		if (selectAllView == null)
			return;

		if (isSelected) {
			selectAllView.setSelected(true);
			selectAllView.setClickable(true);
		} else {
			boolean one = true;
			// Worked case: flags [false, false] set the view unselected and unclickable twice;
			// with [true, false] the first pass sets it selected and clears one, so the second is
			// skipped. An empty list leaves the view as it was.
			for (int i = 0; i < folders.size(); i++) {
				if (one) {
					if (folders.get(i).selectAll) {
						selectAllView.setSelected(true);
						selectAllView.setClickable(true);
						one = false;
					} else {
						selectAllView.setSelected(false);
						selectAllView.setClickable(false);
					}
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}

	class PictureFolderViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView countView;
		private ImageView selectMoreView;

		public PictureFolderViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_recycler);
			nameView = (TextView) itemView.findViewById(R.id.tv_item_fileName);
			countView = (TextView) itemView.findViewById(R.id.tv_item_count);
			selectMoreView = (ImageView) itemView.findViewById(R.id.iv_item_select_all);
			ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
			imageSize.set(params.width, params.height);
		}
	}
}
