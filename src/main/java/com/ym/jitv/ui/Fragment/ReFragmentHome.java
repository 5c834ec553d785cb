/*
 * Home screen that loads its tab list from the recommendation endpoint and turns it into one
 * HomeTabFragment per tab, shown in a pager linked to a scrolling TabLayout. A background thread
 * wakes every 5 s and posts to the UI thread to rotate the search-bar hint through hintList. The
 * action button beside the search bar opens either the reserve page or the filter page, depending
 * on currentTab. Outside callers can switch tabs through changeHomeTab, selectTabById or
 * setCurrentTab. A second pager is inflated from a stub on first use and shows the playing pages
 * while AppConfig carries the box-connected flag and a playing URL.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.Model.HomeTabModel;
import com.ym.jitv.Model.TabHintInfo;
import com.ym.jitv.Model.TabModel;
import com.ym.jitv.R;
import com.ym.jitv.View.WebViewPage;
import com.ym.jitv.View.titlebar.HomeTitleBar;
import com.ym.jitv.ui.FilterActivity;
import com.ym.jitv.ui.HomeTabMgrActivity;
import com.ym.jitv.ui.ReserveActivity;
import com.ym.jitv.ui.SearchActivity;
import com.ym.jitv.ui.base.BaseNonetFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */

public class ReFragmentHome extends BaseNonetFragment implements View.OnClickListener, HttpCallback {

    /**
     * Built in createTitleBarView; refreshHeader asks it to rebuild its menu.
     */
    private HomeTitleBar headerView;       //标题栏

    private TabLayout tabLayout;
    /**
     * Custom pager; setInterceptTouch forwards its flag to this view.
     */
    private WebViewPage tabViewPager;

    private final String LOG_TAG = "ReFragmentHome";

    //搜索控件
    private RelativeLayout searchContainer;
    /**
     * Only updateActionButton writes this label, and it leaves the label unchanged for the
     * resource id "-111".
     */
    private TextView actionLabel; //预约或筛选
    private ImageView actionIcon; //预约或筛选图标
    /**
     * Both search clicks read this text back and pass it on as the search query.
     */
    private TextView searchHint; //通过下标来更换

    //记录索引
    private int hintIndex;
    //筛选与预约
    private final int REQUEST_TAB_MGR = 101;
    /**
     * Matched against the current tab to choose the reserve page over the filter page.
     */
    private final String RESERVE_TAB_ID = "81db97c32d9a4cbd97d6fc2cc9883be8";

    //是否在轮询中
    private volatile boolean hintRunning = true;

    //tab数据
    private List<HomeTabInfo> tabList; //tab数据
    /**
     * Filled in onSuccess in the same order as tabList, so position i in the adapter refers to the
     * same tab in both lists.
     */
    private List<Fragment> tabFragments = new ArrayList<>(); //fragment集合

    //tab
    private HomeTabInfo currentTab;

    //搜索栏提示数据
    private List<TabHintInfo> hintList = new ArrayList<>();

    private ViewPager playingPager;
    private FragmentPagerAdapter playingAdapter;

    @Override
    protected int getSubLayoutId() {
        return R.layout.fragment_re_home;
    }

    @Override
    protected void onNetworkRestored() {
        // Fetches the tabs again once the network returns, but only if no tab list has been parsed
        // yet.
        requestTabsIfEmpty();
    }

    @Override
    protected void readArguments(Bundle b) {

    }

    @Override
    protected void initView() {
        //找到滑动标题栏TabLayout
        tabLayout = (TabLayout) findView(R.id.tb_re_home_fragment);
        // Scrollable mode lets the strip hold more tabs than fit across the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); //设置标题卡滑动
        //找到标题栏选择标题viewpage
        tabViewPager = (WebViewPage) findView(R.id.vp_re_home_fragment);

        //收索控件
        searchContainer = (RelativeLayout) findView(R.id.rl_search_re_home_fr);
        actionLabel = (TextView) findView(R.id.tv_reserve_re_home_fr);
        actionIcon = (ImageView) findView(R.id.iv_filter_re_home_fr);
        findView(R.id.iv_search_re_home_fr).setOnClickListener(this);
        findView(R.id.iv_more_tab_re_home_fragment).setOnClickListener(this);
        findView(R.id.rl_reserve_re_home_fr).setOnClickListener(this);
        searchHint = (TextView) findView(R.id.tv_search_re_home_fr);
        searchHint.setOnClickListener(this);

        // The hint rotation thread runs until onDestroy clears hintRunning. It exits only after
        // its current 5 s sleep; a tick that finds no activity posts nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // hintRunning is volatile, so this thread sees the false that onDestroy writes on
                // the main thread.
                while (hintRunning){
                    SystemClock.sleep(5000);
                    // While the fragment is detached, getActivity returns null and this tick is
                    // skipped; the loop itself keeps running.
                    FragmentActivity hostActivity = getActivity();
                    if(hostActivity == null){
                        continue;
                    }
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The index is advanced before it is read, so the first tick after
                            // setHintList shows hint 1. With 3 hints and an index of 4, 4 % 3
                            // selects hint 1.
                            hintIndex++;
                            if(hintList.size() > 0) {
                                searchHint.setText(hintList.get(hintIndex % hintList.size()).getText());
                            }else {
                                // Default placeholder; both search clicks treat this exact text as
                                // an empty query.
                                searchHint.setText("输入影视/演员名称搜索");
                            }
                        }
                    });
                }

            }
        }).start();

    }

    @Override
    public void onDestroy() {
        // The flag is cleared before super, so the hint thread ends when it next wakes up.
        hintRunning = false;
        super.onDestroy();
    }

    @Override
    protected void initData() {
        //请求首页数据
        HttpHelper.request(liteHttp, "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action"
                , "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action".hashCode(), this);
    }

    @Override
    protected View createTitleBarView() {
        //标题栏
        headerView = new HomeTitleBar.Builder(activity).build();
        return headerView;
    }

    @Override
    public void onSuccess(int requestId, String result) {

        // Replies for any other request id are ignored.
        if(requestId == "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action".hashCode()){
            //只请求一次
            if(tabList == null) {
                //解析json数据
                tabList = JsonUtils.fromJson(result, TabModel.class).getList();

                // Keeps half the tab count alive on each side of the current page; for example, 7
                // tabs give a limit of 3.
                tabViewPager.setOffscreenPageLimit(tabList.size() / 2);

                // Cleared so that the fragment positions match tabList exactly.
                tabFragments.clear();
                for (int i = 0; i < tabList.size(); i++) {
                    HomeTabInfo tabInfo = tabList.get(i);
                    // Each fragment is given its tab and its index.
                    HomeTabFragment tabFragment = HomeTabFragment.newInstance(tabInfo, i);
                    tabFragments.add(tabFragment);
                }

                TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

                tabViewPager.setAdapter(adapter);
                // Creates the TabLayout's tabs from the adapter's page titles.
                tabLayout.setupWithViewPager(tabViewPager);

                if(tabList.size() > 0) {
                    int selectIndex = tabViewPager.getCurrentItem();
                    currentTab = tabList.get(selectIndex);
                    // This first assignment of currentTab is also what lets setCurrentTab start
                    // accepting updates.
                    updateActionButton(currentTab.getResourceId());
                }
            }


        }

    }

    @Override
    public void onFailure(int requestId, c error, int reason) {
        if(requestId == "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action".hashCode()){
            // Tells an offline device apart from a server failure. Only the tab request produces
            // this toast.
            String tips =  !NetworkUtils.isNetworkConnected(getActivity()) ? "网络不可用,请检查网络设置" : "请求服务器数据失败";

            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_more_tab_re_home_fragment: {

                // The whole tab list is sent to the manager as a Serializable extra. If there are
                // no tabs, a toast is shown instead.
                if(tabList != null && tabList.size() > 0){
                    Intent intent = new Intent(activity, HomeTabMgrActivity.class);
                    intent.putExtra("extra_tab_infos", (Serializable)tabList);

                    // The reply is handled in onActivityResult under REQUEST_TAB_MGR.
                    startActivityForResult(intent, REQUEST_TAB_MGR);
                }else {
                    Toast.makeText(activity, "Tab数据缺失", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.iv_search_re_home_fr: {

                // The hint on screen becomes the initial query; the placeholder is turned into an
                // empty string.
                String hintTxt = searchHint.getText().toString();
                if("输入影视/演员名称搜索".equals(hintTxt)){
                    hintTxt = "";
                }

                //启动搜索
                Intent intent = new Intent(activity, SearchActivity.class);
                // The icon sends extra_search true, while tapping the hint text sends false; every
                // other extra is the same.
                intent.putExtra("extra_search", true);
                intent.putExtra("extra_search_text", hintTxt);
                intent.putExtra("url", "https://api.video-portal.example/jitvui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                startActivity(intent);
                break;
            }
            case R.id.tv_search_re_home_fr: {
                String hintTxt = searchHint.getText().toString();
                if("输入影视/演员名称搜索".equals(hintTxt)){
                    hintTxt = "";
                }

                //启动搜索
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("extra_search", false);
                intent.putExtra("extra_search_text", hintTxt);
                intent.putExtra("url", "https://api.video-portal.example/jitvui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                startActivity(intent);
                break;
            }
            case R.id.rl_reserve_re_home_fr: {

                // Until the tabs have loaded, the button does nothing.
                if(currentTab == null){
                    break;
                }
                // The reserve tab opens ReserveActivity; any other tab opens FilterActivity with
                // the whole tab object.
                if(RESERVE_TAB_ID.equals(currentTab.getId())){
                    //我的预约页面
                    startActivity(new Intent(activity, ReserveActivity.class));
                }else {
                    //启动筛选页面
                    Intent intent = new Intent(activity, FilterActivity.class);
                    intent.putExtra("extra_type", currentTab);
                    startActivity(intent);
                }


                break;
            }
        }
    }

    public void setCurrentTab(HomeTabInfo tab){
        // Calls are dropped until onSuccess has set the first currentTab.
        if(currentTab == null){
            return;
        }

        this.currentTab = tab;
        String resId = this.currentTab.getResourceId();
        //直播tab隐藏搜索条，其他tab显示搜索条
        if("live".equals(resId) && searchContainer.getVisibility() == View.VISIBLE){
            searchContainer.setVisibility(View.GONE);
        }else if(!"live".equals(resId) && searchContainer.getVisibility() == View.GONE){
            searchContainer.setVisibility(View.VISIBLE);
        }

        updateActionButton(resId);
    }

    //根据id设置预约标签
    private void updateActionButton(String catalogId) {
        // The reserve id shows the reserve label and icon. "-111" leaves both as they are, and any
        // other id shows the filter variant.
        if(RESERVE_TAB_ID.equals(catalogId)){
            actionLabel.setText("预约");
            actionIcon.setImageResource(R.mipmap.ic_home_reserve);
        }else if(!"-111".equals(catalogId)) {
            actionLabel.setText("筛选");
            actionIcon.setImageResource(R.mipmap.ic_filter_home);
        }

    }

    //外部通知切换tab
    public void changeHomeTab(String data) {
        // Of the parsed fields, only BID decides the switch; it is matched against tab ids.
        HomeTabModel model = JsonUtils.fromJson(data, HomeTabModel.class);

        model.getName();
        model.getMID();
        String bID = model.getBID();
        model.getDataid();

        // Requires tabList to be loaded, because it is read before the null check on bID.
        final HomeTabInfo tabInfo = tabList.get(tabViewPager.getCurrentItem());
        if(bID == null){
            Logger.e(LOG_TAG, "changeHomeTab mName is null");
            return;
        }

        //不是当前tab
        if(!bID.equals(tabInfo.getId())){

            // Linear search by id. setCurrentItem with false jumps without animating, and an id
            // with no match leaves the page unchanged.
            for(int i = 0; i < tabList.size(); i++){
                if(bID.equals(tabList.get(i).getId())){

                    tabViewPager.setCurrentItem(i, false);

                    break;
                }
            }
        }

    }


    //在应用启动去请求tab之前，可以设置提示文字
    public void setHintList(List<TabHintInfo> tabsHintInfo) {

        // Stores the given list reference and restarts the rotation at index 0, showing the first
        // hint at once.
        hintList = tabsHintInfo;
        hintIndex = 0;
        if(hintList.size() > 0){
            searchHint.setText(hintList.get(0).getText());
        }else {
            searchHint.setText("输入影视/演员名称搜索");
        }
    }

    //通过tab id 切换可变fragment
    public void selectTabById(@NonNull String tabId) {
        // Requires tabList to be loaded. An unknown id leaves the current page in place.
        for (int i = 0; i < tabList.size(); i++) {
            if (tabId.equals(tabList.get(i).getId())) {
                tabViewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    //tab数据为空时重新请求
    public void requestTabsIfEmpty() {
        // Only null triggers a request. An empty list that parsed successfully counts as loaded.
        if (tabList == null) {
            HttpHelper.request(liteHttp, "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action"
                    , "https://api.video-portal.example/jitvui/action/tv/recommend/selectRecommendType.action".hashCode(), this);
        }
    }

    //tab管理页面返回后切换到选中的tab
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 201 is acted on. If the extra is missing, the default of 0 selects the
        // first tab.
        if(requestCode == REQUEST_TAB_MGR && resultCode == 201){

            if(data != null){

                final int selectCur = data.getIntExtra("extra_select_tab_cur", 0);
                tabViewPager.setCurrentItem(selectCur, false);

            }
        }
    }

    //刷新头布局标题栏
    public void refreshHeader(){
        headerView.setupMenu();
    }

    /**
     * getItem serves the prebuilt fragments while the count and titles come from tabList;
     * onSuccess builds both lists together.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter{

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabList.get(position).getName();
        }
    }


    // 剧集播单 投放界面
    protected void showPlayingPager() {

        // The flag is reset here, so each time it is set it produces at most one show.
        if(AppConfig.isBoxConnected){
            AppConfig.isBoxConnected = false;

            if(playingPager == null){
                // The stub inflates only once; later calls reuse the pager in the else branch.
                ViewStub stub = (ViewStub) findView(R.id.sb_playing);
                playingPager = (ViewPager) stub.inflate();

                playingPager.setVisibility(View.VISIBLE);

                playingAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {

                        return PlayingFragment.newInstance(position);
                    }

                    @Override
                    public int getCount() {
                        return 2;
                    }

                };
                playingPager.setAdapter(playingAdapter);
                playingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Coming to rest fully on page 0 hides the pager. Because it opens on page
                        // 1, swiping back dismisses it.
                        if(position==0&&positionOffsetPixels==0){
                            hidePlayingPager();
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Starts on page 1 so that page 0 acts as the dismiss target.
                playingPager.setCurrentItem(1);
            }else {
                // Reuse path: clears the old views, reattaches the adapter and returns to page 1.
                playingPager.removeAllViews();
                playingPager.setVisibility(View.VISIBLE);
                playingPager.setAdapter(playingAdapter);
                playingPager.setCurrentItem(1);
            }


        }
    }

    /**
     * Clearing playingPageUrl stops onStart from showing the pager again.
     */
    protected void hidePlayingPager() {

        if(playingPager != null){
            AppConfig.playingPageUrl = "";
            playingPager.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        // Any non-empty URL calls showPlayingPager, which still does nothing unless isBoxConnected
        // is set.
        if(!"".equals(AppConfig.playingPageUrl)){
            showPlayingPager();
        }
        super.onStart();
    }

    public void setInterceptTouch(boolean intercept){
        // Requires initView to have run, since tabViewPager is assigned there.
        tabViewPager.setIntercept(intercept);
    }
}
