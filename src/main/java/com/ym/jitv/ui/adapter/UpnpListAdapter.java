/*
 * Rows of a music or video playlist, each with a name, a second line and a remove button. The
 * second line shows the item's info text in music mode, read from the static
 * UpnpShowMusicActivity.isMusicMode flag, and its duration otherwise. The row whose path equals
 * the path captured at construction gets the mini-play icon and selected text. Removing a row
 * edits the adapter's copy of the list, tells the ItemRemoveListener and redraws all rows.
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
import com.ym.jitv.ui.universal.UpnpShowMusicActivity;

import java.util.ArrayList;
import java.util.Locale;

public class UpnpListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<IconifiedText> items = new ArrayList<>();
    /**
     * The path of the item at currentPosition when the adapter was built; the highlighted row
     * follows this path, not the index.
     */
    String path;
    private int currentPosition;
    /**
     * Reused for every formatted duration; the formatter writes into this builder.
     */
    private StringBuilder timeBuilder;
    private ItemRemoveListener listener;
    private java.util.Formatter timeFormatter;


    public UpnpListAdapter(Context context, ArrayList<IconifiedText> list, int currentPosition) {
        this.mContext = context;
        // The list is copied, so removals here do not change the caller's list.
        this.items.addAll(list);
        this.currentPosition = currentPosition;
        timeBuilder = new StringBuilder();
        timeFormatter = new java.util.Formatter(timeBuilder, Locale.getDefault());
        // The list must be non-empty and currentPosition in range, or get throws.
        path = list.get(currentPosition).getPath();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_upnp_music_video_list, parent, false);
        UpnpViewHolder holder = new UpnpViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        UpnpViewHolder holder1 = (UpnpViewHolder) holder;
        holder1.nameView.setText(items.get(position).getText());
        if (UpnpShowMusicActivity.isMusicMode) {
            holder1.countView.setText(items.get(position).getInfo());
        } else {
            holder1.countView.setText(formatDuration(items.get(position).getDuration()));
        }

        // Rows are matched by path, so every entry with the playing path is highlighted.
        if (path.equals(items.get(position).getPath())) {
            holder1.miniPlay.setVisibility(View.VISIBLE);//MiniPlayer
            holder1.countView.setSelected(true);
            holder1.nameView.setSelected(true);
        } else {
            holder1.miniPlay.setVisibility(View.GONE);
            holder1.countView.setSelected(false);
            holder1.nameView.setSelected(false);
        }
        holder1.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time; the full refresh below rebinds
                // every row, so the captured positions are renewed. The listener receives the
                // index that was removed.
                items.remove(position);
                if (listener != null) {
                    listener.onItemRemove(position);
                }
                notifyDataSetChanged();

            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemRemoveListener(ItemRemoveListener listener) {
        this.listener = listener;
    }


    /**
     * Splits milliseconds into h:m:s; for example 3725000 ms is 3725 s, giving seconds 5, minutes
     * 62 % 60 = 2 and hours 1, so "01:02:05". Hours do not wrap at 24.
     */
    private String formatDuration(int millis) {
        int duration = millis;
        int seconds = duration / 1000 % 60;
        int minutes = (duration / 1000 / 60) % 60;
        int hours = duration / 1000 / 3600;
        // The formatter appends to the shared builder, so it is cleared first; without this, each
        // result would contain all earlier ones.
        timeBuilder.setLength(0);
        return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }


    public interface ItemRemoveListener {
        public void onItemRemove(int postion);
    }

    class UpnpViewHolder extends RecyclerView.ViewHolder {

        public ImageView miniPlay;
        public TextView nameView;
        public TextView countView;
        public ImageView cancelButton;
        private RelativeLayout itemLayout;

        public UpnpViewHolder(View itemView) {
            super(itemView);
            miniPlay = (ImageView) itemView.findViewById(R.id.iv_upnp_dialog_list_miniplay);
            nameView = (TextView) itemView.findViewById(R.id.tv_upnp_dialog_list_name);
            countView = (TextView) itemView.findViewById(R.id.tv_upnp_dialog_list_count);
            cancelButton = (ImageView) itemView.findViewById(R.id.iv_upnp_dialog_list_cancle);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);


        }
    }
}
