/*
 * Shows one page of at most eight apps out of a shared app list. The page index is fixed when the
 * adapter is built, and every page adapter can be handed the same full list through setApps.
 * getItemCount works out how many apps fall on this page, and bindItem shifts each row position by
 * the page offset. Clicks reach the listeners held by the base class.
 */
package com.ym.jitv.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseRecyclerAdapter<AppListAdapter.AppViewHolder> {
    private int page;
    private List<AppInfoModel> appList = new ArrayList<>();

    public AppListAdapter(int page) {
        this.page = page;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder holder1 = (AppViewHolder) holder;
        // Adapter positions start at zero on every page, so the page offset is added: page 2,
        // position 3 reads item 19.
        AppInfoModel appInfo = appList.get(page * 8 + position);
        holder1.name.setText(appInfo.appName);
        ImageLoaderUtils.displayImageWithOptionalPlaceholder(appInfo.appIcon, holder1.icon, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public int getItemCount() {
        // A full page shows eight and the last page shows the remainder: with 19 apps, page 1
        // gives 2 > 1, so 8, while page 2 gives 2 > 2 false, so 19 % 8 = 3.
        return appList.size() / 8 > page ? 8 : appList.size() % 8;
    }

    public void setApps(List<AppInfoModel> list) {
        // The caller's list is kept by reference, so later changes to it appear on the next bind.
        appList = list;
        notifyDataSetChanged();
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon_app_list_item);
            name = (TextView) itemView.findViewById(R.id.tv_app_name_app_list_item);
        }
    }
}
