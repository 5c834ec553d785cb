/*
 * Shows music entries as RecyclerView rows, each with a name and an info line. The adapter keeps
 * its own copy of the entries, which the constructor fills and setData replaces. onBindViewHolder
 * reads that copy by position. It also wires the row click to an optional listener set through
 * setOnItemClickListener, which receives the row's bound position.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The constructor and setData copy entries into this list, so later changes to the caller's
     * list do not show here.
     */
    private ArrayList<IconifiedText> items = new ArrayList<IconifiedText>();

    public MusicAdapter(Context mContext, ArrayList<IconifiedText> items) {
        this.mContext = mContext;
        this.items.addAll(items);
    }

    /**
     * Clears and refills the copy without notifying the RecyclerView, so the caller must call a
     * notify method afterwards for the rows to change.
     */
    public void setData(ArrayList<IconifiedText> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = (View) LayoutInflater.from(mContext).inflate(R.layout.item_recycler_music,
                parent, false);
        MusicViewHolder getViewHolder = new MusicViewHolder(itemView);
        // The holder is also stored as the row view's tag, so code holding only the view can reach
        // its child views.
        itemView.setTag(getViewHolder);
        return getViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;

        musicViewHolder.nameText.setText(items.get(position).getText());
        musicViewHolder.countText.setText(items.get(position).getInfo());

        // The listener field is read when the click happens, not at bind time, so a listener set
        // after binding still gets clicks. The position passed on is the one captured at bind.
        musicViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, moreIcon;
        public TextView nameText, countText;
        private RelativeLayout itemLayout;

        public MusicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_upnp_select_choice_more);
            nameText = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
            countText = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);

            // The shared row layout has a select icon that music rows never use, so it is hidden
            // and the divider is forced visible.
            itemView.findViewById(R.id.iv_upnp_select_more).setVisibility(View.GONE);
            itemView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        }
    }

    private MusicClickListener listener;

    public void setOnItemClickListener(MusicClickListener listener) {
        this.listener = listener;
    }

    public interface MusicClickListener {
        void onItemClick(int position);//回调函数
    }
}
