/*
 * Bottom-anchored dialog that fetches the TV-side app list over HTTP and shows it in a ViewPager,
 * eight apps per page, with a dot indicator. onCreateView sets up the window, then calls
 * initViews, then loadAppList. The reply returns through onSuccess or onFailure, and both hide the
 * wait layout. onSuccess works out the page count and only then attaches the adapter, whose
 * getItem creates one AppListFragment per page on demand. The back button dismisses the dialog.
 */
package com.ym.jitv.View;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.AppFromTvModel;
import com.ym.jitv.Model.AppInfoModel;
import com.ym.jitv.R;
import com.ym.jitv.ui.Fragment.AppListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own HttpCallback, so the request in loadAppList reports back to onSuccess
 * and onFailure here.
 */
public class AppListControlPop extends DialogFragment implements View.OnClickListener, HttpCallback {

    private ViewPager viewPager;

    private RelativeLayout waitLayout;

    private PageSlidePoint pageIndicator;

    /**
     * Read by the adapter's getCount and stays 0 until onSuccess sets it.
     */
    private int pageCount;

    private FragmentActivity activity;

    private AppListPagerAdapter pagerAdapter;

    /**
     * Page fragments cached by position and filled lazily by getItem.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Replaced entirely in onSuccess by the parsed list.
     */
    private List<AppInfoModel> appInfos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These window changes are made before the content view is returned; requestWindowFeature
        // must come before content is added.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);

        activity = getActivity();
        View dialogView = inflater.inflate(R.layout.app_list_control_pop, container, false);

        // initViews must run before loadAppList, because showWait uses waitLayout, which initViews
        // looks up.
        initViews(dialogView);

        loadAppList();

        return dialogView;
    }

    @Override
    public void onStart() {
        // Gravity and a full-width layout are applied in onStart, once the dialog window is ready,
        // to pin the dialog to the bottom of the screen.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }

    /**
     * 加载应用列表
     */
    private void loadAppList(){
        showWait();
        // The request id is the hash of the path string, and onSuccess compares against that same
        // hash to recognise this reply.
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(), ApiUrls.cachedBaseUrl + "/applist/test",
                (com.litesuits.a.j.b.e) null, "/applist/test".hashCode(), this);

    }

    /**
     * 初始化控件
     */
    private void initViews(View dialogView){

        dialogView.findViewById(R.id.iv_back_app_list_control_pop).setOnClickListener(this);

         // 等待控件
        waitLayout = (RelativeLayout)dialogView.findViewById(R.id.rl_wait_app_list_control_pop);

        pageIndicator = (PageSlidePoint)dialogView.findViewById(R.id.psp_app_list_control_pop);

        viewPager = (ViewPager)dialogView.findViewById(R.id.vp_app_list_control_pop);
        // The adapter is created here but only attached in onSuccess, after pageCount is known.
        pagerAdapter = new AppListPagerAdapter(getChildFragmentManager());
        // The indicator follows the scroll offset continuously, so the selected and state-change
        // callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // 页面移动时，刷新页面下标
                pageIndicator.setPagePosition(i, v, i1);
            }

            @Override
            public void onPageScrollStateChanged(int i){

            }

            @Override
            public void onPageSelected(int i){

            }
        });
    }

    /**
     * 获得应用列表后的处理
     */
    @Override
    public void onSuccess(int resultId, String result) {

        hideWait();

        // A reply with any other id only hides the wait layout.
        if (resultId == "/applist/test".hashCode()){

            // 解析应用列表
            AppFromTvModel model = JsonUtils.fromJson(result, AppFromTvModel.class);
            appInfos = model.getData();

            // Rounds up to whole pages of eight: 17 apps give 17/8 = 2 with remainder 1, so 3
            // pages; 16 apps give exactly 2; an empty list gives 0.
            pageCount = appInfos.size() / 8;

            if (appInfos.size() % 8 > 0){
                pageCount ++;
            }

            // The adapter is set only after pageCount is final, so getCount reports the right
            // number of pages.
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setPageSize(pageCount);
        }
    }

    /**
     * 获取应用列表失败后的处理
     */
    @Override
    public void onFailure(int resultId, c errorInfo, int statusCode) {
        // Uses the activity captured in onCreateView as the toast's context.
        Toast.makeText(activity, "获取电视端应用失败，请重新尝试", Toast.LENGTH_LONG).show();
        hideWait();
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        switch (v.getId()){

            case R.id.iv_back_app_list_control_pop:
                dismiss();
                break;
        }
    }

    /**
     * ViewPager适配器
     */
    private class AppListPagerAdapter extends FragmentPagerAdapter {

        public AppListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position){
            // A page is built only when position is past the end of the cache. add appends at the
            // end while get reads by index, so positions need to arrive in order from 0.
            if (fragments.size() <= position){
                // Each page gets its position and the full app list, not a slice of it.
                fragments.add(AppListFragment.newInstance(position));
                ((AppListFragment)fragments.get(position)).setAppList(appInfos);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount(){
            // Returns 0 before onSuccess, so no pages are shown until the list arrives.
            return pageCount;
        }

    }

    /**
     * 显示等待页面
     */
    private void showWait(){
        waitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏等待页面
     */
    private void hideWait(){
        waitLayout.setVisibility(View.GONE);
    }
}
