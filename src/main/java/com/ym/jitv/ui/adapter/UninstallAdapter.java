/*
 * Shows installed apps by name and icon, for an uninstall screen, with clicks reaching the
 * listeners held by the base class. The list is kept by reference, and setApps swaps it without
 * notifying, so the caller triggers the refresh. Icons are loaded from the app's icon URL, and a
 * row with no URL has its view cleared.
 */
package com.ym.jitv.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UninstallAdapter extends BaseRecyclerAdapter<UninstallAdapter.UninstallViewHolder> {
    private List<AppInfoModel> apps = new ArrayList<>();

    private Map<String, Bitmap> bitmapCache = new HashMap<>();

    public UninstallAdapter(List<AppInfoModel> list) {
        // Kept by reference, not copied, so changes to the caller's list appear on the next bind.
        this.apps = list;
    }

    public void setApps(List<AppInfoModel> list) {
        // No notification is sent here; the caller must refresh the view.
        apps = list;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        UninstallViewHolder holder1 = (UninstallViewHolder) viewHolder;
        holder1.nameView.setText(apps.get(position).appName);
        loadIcon(position, holder1, apps.get(position).appIcon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UninstallViewHolder holder = new UninstallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uninstall, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private void loadIcon(final int position, final UninstallViewHolder holder, String url) {
        // With a null or empty URL nothing is loaded: a pending load for the view is cancelled and
        // the view is cleared.
        if (!TextUtils.isEmpty(url)) {
            // A non-empty URL goes to the shared loader, with no placeholder.
            ImageLoaderUtils.displayImageWithOptionalPlaceholder(url, holder.iconView, false);
        } else {
            // Cancelling first stops an earlier load, started while this recycled view showed
            // another app, from filling the view after it is cleared.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }
    }


    public class UninstallViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;

        public UninstallViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_uninstall_item);
            TextView sizeView = (TextView) itemView.findViewById(R.id.tv_size_uninstall_item);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon_uninstall_item);
        }
    }
}
