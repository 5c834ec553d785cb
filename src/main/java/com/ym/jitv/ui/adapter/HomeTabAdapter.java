/*
 * Shows the home tabs as rows with an icon and a name. The tab list is copied when the adapter is
 * built, and the adapter offers no way to replace it, so its contents stay fixed. Clicks reach the
 * listeners held by the base class.
 */
package com.ym.jitv.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.jitv.Common.util.ImageLoaderUtils;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTabAdapter extends BaseRecyclerAdapter<HomeTabAdapter.HomeTabViewHolder> {
    private List<HomeTabInfo> tabs = new ArrayList<>();


    public HomeTabAdapter(List<HomeTabInfo> list) {
        // A copy, so later changes to the caller's list do not reach this adapter.
        tabs.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeTabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_home_tab_mgr, parent, false));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        HomeTabViewHolder homeHolder = (HomeTabViewHolder) holder;
        HomeTabInfo info = tabs.get(position);
        // Unlike the app lists, this passes true for the optional placeholder.
        ImageLoaderUtils.displayImageWithOptionalPlaceholder(info.getImg(), homeHolder.icon, true);
        homeHolder.name.setText(info.getName());
    }


    public class HomeTabViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;

        public HomeTabViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_ic_home_tab_mgr_item);
            name = (TextView) itemView.findViewById(R.id.tv_name_home_tab_mgr_item);
        }
    }

}
