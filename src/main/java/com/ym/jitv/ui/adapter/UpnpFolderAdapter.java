/*
 * Binds music folders into list rows that show each folder's name and track count, and opens the
 * music activity with the folder's path list when a row is tapped. In multi-select mode, read from
 * the static flag on FragmentUpnpPhone at each bind, a row's select button flips the folder's
 * selectAll flag, copies it onto every path in that folder and refreshes the shared select-all
 * view. The adapter-wide allSelected flag flips only from the first row's button and forces a full
 * rebind, which hides the other rows' buttons while it is set.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Model.bean.UpnpRecyclerBean;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.universal.UpnpMusicActivity;

import java.util.ArrayList;

public class UpnpFolderAdapter extends RecyclerView.Adapter {
	private Context mContext;
	/**
	 * Replaced by the constructor and by setFolders, so the empty list is only a default; the
	 * adapter keeps the caller's list reference, not a copy.
	 */
	private ArrayList<UpnpRecyclerBean> folders = new ArrayList<>();
	private final TextView selectAllView;
	/**
	 * Toggled only by the first row's select button; while true, onBindViewHolder hides the select
	 * buttons of rows 1 and up.
	 */
	private boolean allSelected = false;

	public UpnpFolderAdapter(Context context, ArrayList<UpnpRecyclerBean> folders, TextView selectAllView) {
		this.folders = folders;
		this.mContext = context;
		this.selectAllView = selectAllView;
		this.allSelected = false;
	}

	public void setFolders(ArrayList<UpnpRecyclerBean> folders) {
		this.folders = folders;
		// Rebinds every row so names, counts and select states follow the new list.
		notifyDataSetChanged();
	}

	@Override
	public MusicFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music, parent, false);
		MusicFolderViewHolder viewHolder = new MusicFolderViewHolder(v);
		v.setTag(viewHolder);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final MusicFolderViewHolder viewHolder = (MusicFolderViewHolder) holder;
		final UpnpRecyclerBean folder = folders.get(position);
		viewHolder.nameView.setText(folder.getFolderName());
		// The count is the size of the folder's path list followed by a fixed suffix, e.g. a
		// folder with 12 paths shows 12 and the suffix.
		viewHolder.countView.setText(folder.getPathList().size() + "首");

		// Only row 0 gets the colored icon here; other rows keep whatever image the layout or an
		// earlier bind left.
		if (position == 0) {
			viewHolder.thumbnail.setImageResource(R.mipmap.icon_upnp_music_color);
		}

		// The mode is read from a static field on each bind, so a mode switch shows only after the
		// rows are rebound.
		if (FragmentUpnpPhone.multiSelectMode) {
			viewHolder.splitView.setVisibility(View.VISIBLE);
			viewHolder.selectNextView.setVisibility(View.GONE);
			viewHolder.selectMoreView.setVisibility(View.VISIBLE);
			viewHolder.selectMoreView.setImageResource(R.drawable.selector_upnp_select_more);
			// The button mirrors the folder flag, so a rebind restores its state.
			viewHolder.selectMoreView.setSelected(folder.selectAll);

			// While the first folder is selected, the other folders' select buttons are hidden
			if (allSelected && position != 0) {
				// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
				// shift.
				viewHolder.selectMoreView.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.selectMoreView.setVisibility(View.GONE);
			viewHolder.splitView.setVisibility(View.GONE);
			viewHolder.selectNextView.setVisibility(View.VISIBLE);
		}

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpnpMusicActivity.class);
				intent.putExtra("list", folder.getPathList());
				// listPosition is the folder's row position captured at bind time.
				intent.putExtra("listPosition", position);
				mContext.startActivity(intent);
			}
		});

		viewHolder.selectMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FragmentUpnpPhone.multiSelectMode) {
					// Flipping the folder flag and writing it onto every path keeps folder and
					// item selection in step; an empty path list just flips the folder flag.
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

					// Only row 0 flips allSelected; notifyDataSetChanged then rebinds all rows so
					// the other buttons hide or reappear.
					if (position == 0) {
						allSelected = !allSelected;
						notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}

	class MusicFolderViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public ImageView splitView;
		public ImageView selectMoreView;
		public ImageView selectNextView;
		public TextView nameView;
		public TextView countView;
		private final RelativeLayout itemLayout;

		public MusicFolderViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
			splitView = (ImageView) itemView.findViewById(R.id.iv_split);
			selectMoreView = (ImageView) itemView.findViewById(R.id.iv_upnp_select_more);
			selectNextView = (ImageView) itemView.findViewById(R.id.iv_upnp_select_next);
			nameView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
			countView = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);
			// The divider is forced visible on every row of this adapter.
			itemView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
		}
	}

	// The select-all view stays enabled while at least one folder is fully selected
	private void updateSelectAllView(boolean isSelected) {
		// A null select-all view is allowed and skips every update.
		if (selectAllView == null)
			return;

		if (isSelected) {
			selectAllView.setSelected(true);
			selectAllView.setClickable(true);
		} else {
			boolean one = true;
			// Worked case: flags [false, true, false] set the view off at i=0, then on at i=1,
			// which clears one, so i=2 is skipped and the view ends selected and clickable. An
			// empty list leaves the view as it was.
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
}
