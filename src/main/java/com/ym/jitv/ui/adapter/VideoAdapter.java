/*
 * Lists video folders in a RecyclerView, each row with a cover thumbnail, folder name and video
 * count; a row click opens the folder's videos in UpnpVideoActivity. In multi-select mode each row
 * shows a select icon. That icon toggles selection of the folder and of every path in it. The mode
 * comes from the static FragmentUpnpPhone.multiSelectMode, read at bind and at click time. After
 * each toggle, updateSelectAllState syncs an outside select-all view with the folders' flags.
 * Toggling the first row also flips selectAllFlag and rebinds every row.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.universal.UpnpVideoActivity;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the caller's list itself; setData swaps the reference and notifies.
     */
    private ArrayList<UpnpRecyclerBean> folders = new ArrayList<UpnpRecyclerBean>();

    public VideoAdapter(Context mContext, ArrayList<UpnpRecyclerBean> folders, TextView selectAllView) {
        this.folders = folders;
        this.mContext = mContext;
        this.selectAllView = selectAllView;
        selectAllFlag = false;
    }

    public void setData(ArrayList<UpnpRecyclerBean> items) {
        folders = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = (View) LayoutInflater.from(mContext).inflate(R.layout.item_recycler_video,
                parent, false);
        VideoViewHolder getViewHolder = new VideoViewHolder(itemView);
        itemView.setTag(getViewHolder);
        return getViewHolder;
    }

    /**
     * Layout params of a cover view. Every holder constructor writes it and each bind reads it for
     * the thumbnail size. Holders are created before they are bound, so it is set by the first
     * bind.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * When true in multi-select mode, the select icon is hidden on every row except the first. It
     * flips only when the first row's icon is clicked.
     */
    private boolean selectAllFlag = false;
    /**
     * Optional view outside the list that may be null; updateSelectAllState sets its selected and
     * clickable state.
     */
    private TextView selectAllView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;

        final UpnpRecyclerBean folder = folders.get(position);
        viewHolder.nameText.setText(folder.getFolderName());
        viewHolder.countText.setText(folder.getPathList().size() + "个视频");

        // The first path in the folder serves as the cover, so every folder needs at least one
        // path or get(0) throws.
        final String coverPath = folder.getPathList().get(0).getPath();
        viewHolder.cover.setTag(coverPath);
        Bitmap currentBitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(coverPath, imageLayoutParams.width, imageLayoutParams.height, new ThumbnailLoader.ThumbnailCallback() {

            @Override
            public void onThumbnailLoaded(Bitmap bitmap, String path) {
                // The cover tag guards against recycling: a thumbnail that arrives after the
                // holder was rebound to another folder is dropped.
                if (!coverPath.equals(viewHolder.cover.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    viewHolder.cover.setImageBitmap(bitmap);
                } else {
                    viewHolder.cover.setImageResource(R.mipmap.icon_upnp_video);
                }
            }
        });
        if (currentBitmap != null) viewHolder.cover.setImageBitmap(currentBitmap);
        else viewHolder.cover.setImageResource(R.mipmap.icon_upnp_video);

        if (FragmentUpnpPhone.multiSelectMode) {
            viewHolder.splitIcon.setVisibility(View.VISIBLE);
            viewHolder.nextIcon.setVisibility(View.GONE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setImageResource(R.drawable.selector_upnp_select_more);
            viewHolder.moreIcon.setSelected(folder.selectAll);
            // Runs after setSelected, so a hidden icon keeps its state and shows it again once
            // selectAllFlag turns false.
            if (selectAllFlag && position != 0) {
                viewHolder.moreIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.moreIcon.setVisibility(View.GONE);
            viewHolder.nextIcon.setVisibility(View.VISIBLE);
            viewHolder.splitIcon.setVisibility(View.GONE);
        }

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The folder's path list, the bound position and the folder name travel as the
                // extras list, listPosition and title.
                Intent intent = new Intent(mContext, UpnpVideoActivity.class);//Forward to upnp video activity
                intent.putExtra("list", folder.getPathList());
                intent.putExtra("listPosition", position);
                intent.putExtra("title", folder.getFolderName());
                mContext.startActivity(intent);
            }
        });

        viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is checked again at click time, since it can change after the row was
                // bound.
                if (FragmentUpnpPhone.multiSelectMode) {
                    folder.selectAll = !folder.selectAll;
                    // Every path in the folder takes the folder's new flag, so one toggle selects
                    // or clears all of its videos at once.
                    for (int i = 0; i < folder.getPathList().size(); i++) {
                        folder.getPathList().get(i).selected = folder.selectAll;
                    }
                    if (folder.selectAll) {
                        v.setSelected(true);
                    } else v.setSelected(false);

                    updateSelectAllState(folder.selectAll);

                    // Toggling the first row flips selectAllFlag and rebinds all rows, so the
                    // other select icons hide or reappear.
                    if (position == 0) {
                        selectAllFlag = !selectAllFlag;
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

    /**
     * When a folder was just selected, the outside view becomes selected and clickable. On a
     * clear, the method walks the folders: until it finds a folder with selectAll, it sets the
     * view unselected and not clickable. At the first such folder it sets the view selected and
     * clickable, and then stops changing it. With flags false, true, false the view ends selected;
     * with all false it ends unselected; an empty list leaves it as it was.
     */
    private void updateSelectAllState(boolean selectAll) {
        if (selectAllView != null) {
            if (selectAll) {
                selectAllView.setSelected(true);
                selectAllView.setClickable(true);
            } else {
                boolean first = true;
                for (int i = 0; i < folders.size(); i++) {
                    if (first) {
                        if (folders.get(i).selectAll) {
                            selectAllView.setSelected(true);
                            selectAllView.setClickable(true);
                            first = false;
                        } else {
                            selectAllView.setSelected(false);
                            selectAllView.setClickable(false);
                        }
                    }
                }
            }
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover, moreIcon, nextIcon, splitIcon;
        public TextView nameText, countText;
        private final RelativeLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_item__video_recycler);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_upnp_select_more);
            splitIcon = (ImageView) itemView.findViewById(R.id.iv_split);
            nextIcon = (ImageView) itemView.findViewById(R.id.iv_upnp_select_next);
            nameText = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_name);
            countText = (TextView) itemView.findViewById(R.id.tv_item__video_recycler_count);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlt_item__video_recycler);
            // Every new holder overwrites the shared params. All rows inflate the same layout, so
            // any holder's values give the thumbnail size.
            imageLayoutParams = cover.getLayoutParams();
        }
    }
}
