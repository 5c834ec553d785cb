/*
 * Lets the user pick one home tab from a four-column grid and returns the chosen index to the
 * caller. handleIntent reads the tab list from EXTRA_TAB_INFOS. initView builds the HomeTabAdapter
 * over that list, and initData attaches the click listener, so tabAdapter has to exist before
 * initData runs. A click sets RESULT_CODE with EXTRA_SELECT_TAB_CUR and finishes.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;
import com.ym.jitv.ui.adapter.HomeTabAdapter;
import com.ym.jitv.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeTabMgrActivity extends BaseActivity {
    /**
     * The result is 201, not RESULT_OK, so the caller must compare the returned result code with
     * this constant.
     */
    public final static int RESULT_CODE=201;//返回码
    public final static String EXTRA_SELECT_TAB_CUR="extra_select_tab_cur";//选中的tab index
    public final static String EXTRA_TAB_INFOS="extra_tab_infos";
    private HomeTabAdapter tabAdapter;
    private List<HomeTabInfo> homeTabs =new ArrayList<>();//原始数据源
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_set_home_tab;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The caller's list replaces the initial empty list and is the list the adapter is built
        // on.
        homeTabs= (List<HomeTabInfo>) intent.getSerializableExtra(EXTRA_TAB_INFOS);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView=findView(R.id.rv_set_home_tab_ac);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        tabAdapter=new HomeTabAdapter(homeTabs);
        recyclerView.setAdapter(tabAdapter);
    }

    @Override
    protected void initData() {
        tabAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder v, int position) {

                Intent intent = new Intent();
                // The adapter position is returned as the index; for example, tapping the third
                // tile sends 2.
                intent.putExtra(EXTRA_SELECT_TAB_CUR, position);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .withTitle("频道管理")
                .build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }
}
