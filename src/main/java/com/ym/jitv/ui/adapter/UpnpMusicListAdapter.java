/*
 * Fills an AdapterView list with music items, showing each item's text and info line and, in
 * multi-select mode, a select button whose state mirrors the item's selected flag. Rows are
 * recycled through convertView with the holder kept as its tag, and the mode comes from the static
 * flag on FragmentUpnpPhone at each getView call.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;

import java.util.ArrayList;

public class UpnpMusicListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IconifiedText> items;

	public UpnpMusicListAdapter(Context context, ArrayList<IconifiedText> items) {
		this.mContext = context;
		this.items = items;
	}


	public void setData(ArrayList<IconifiedText> items) {
		this.items = items;
		// Refreshes the list so the rows follow the new data; a null list counts as empty.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list; AdapterView asks getItem and getView only for positions below
		// this count.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change when the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		MusicItemViewHolder holder;

		// A row is inflated only when no recycled view is passed; the holder tag spares repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music, parentView, false);
			holder = new MusicItemViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (MusicItemViewHolder) convertView.getTag();

		holder.nameView.setText(items.get(position).getText());
		holder.infoView.setText(items.get(position).getInfo());

		if (FragmentUpnpPhone.multiSelectMode) {
			holder.selectMoreView.setVisibility(View.VISIBLE);
			// Syncs the button because a recycled row may still show another item's state.
			updateSelection(position, holder);
		} else {
			holder.selectMoreView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class MusicItemViewHolder {
		public ImageView thumbnail;
		public ImageView selectMoreView;
		public TextView nameView;
		public TextView infoView;
		private RelativeLayout itemLayout;

		public MusicItemViewHolder(View convertView) {
			thumbnail = (ImageView) convertView.findViewById(R.id.iv_item__video_recycler);
			selectMoreView = (ImageView) convertView.findViewById(R.id.iv_upnp_select_more);
			nameView = (TextView) convertView.findViewById(R.id.tv_item__video_recycler_name);
			infoView = (TextView) convertView.findViewById(R.id.tv_item__video_recycler_count);
			itemLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_item__video_recycler);
			// The choice-more icon from the shared row layout is hidden on every row.
			convertView.findViewById(R.id.iv_upnp_select_choice_more).setVisibility(View.GONE);
		}
	}

	public void updateSelection(int position, MusicItemViewHolder holder) {
		if (items.get(position).selected) {
			holder.selectMoreView.setSelected(true);
		} else {
			holder.selectMoreView.setSelected(false);
		}
	}
}
