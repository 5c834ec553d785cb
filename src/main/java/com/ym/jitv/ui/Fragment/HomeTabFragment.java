/*
 * One tab of the home screen: a web page whose links open native screens, plus a per-tab list of
 * search hint words handed to the parent ReFragmentHome. Three flags gate the single hint request:
 * pageReady is set in initData, visibleToUser in setUserVisibleHint, and hintLoaded on a matching
 * reply. Both initData and setUserVisibleHint call requestHints, so whichever happens last sends
 * it. The page's script talks back through handleEvent, which stores tab identifiers, answers
 * reminder queries, switches tabs or changes touch interception in the parent. When the
 * all-channels screen returns, onActivityResult passes the stored identifiers back into the page.
 */
package com.ym.jitv.ui.Fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.Model.HomeTabModel;
import com.ym.jitv.Model.HttpParam.HomeTabHintParam;
import com.ym.jitv.Model.TabHintInfo;
import com.ym.jitv.Model.TabHintModel;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.jitv.ui.base.BaseWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载页面
 */

public class HomeTabFragment extends BaseWebFragment implements JitvAppClass.JavascriptListener, HttpCallback {


    private static final String EXTRA_TAB_INFO = "extra_tab_info";
    private final String LOG_TAG = "HomeTabFragment";
    /**
     * Request code for detail and live screens; onActivityResult does not act on it.
     */
    public static final int REQUEST_CODE_MOVIE = 14;
    private final int REQUEST_CODE_CHANNEL = 121;
    private final String STATE_ON = "1";
    private final String STATE_OFF = "0";
    private HomeTabInfo tabInfo;
    private String mBaseUrl;
    private String mName;
    private String mId;
    private String bId;
    private String dataId;
    /**
     * Default sent with the hint request when no tab info was passed.
     */
    private String resourceId = "-111";
    private ReFragmentHome homeFragment;
    private List<TabHintInfo> hintList = new ArrayList<>();
    private boolean visibleToUser;
    private boolean hintLoaded;
    private boolean pageReady;
    private Handler mHandler = new Handler();
    //当前tab的位置
    private int position = -1;

    /**
     * Stores the tab and its index in the arguments so they survive recreation of the fragment;
     * readArguments reads them back.
     */
    public static HomeTabFragment newInstance(HomeTabInfo tabInfo, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_TAB_INFO, tabInfo);
        bundle.putInt("position", position);
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.fragment_home_tab;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // The passed bundle is not used; values come from getArguments. If no tab info is present,
        // mBaseUrl stays null, resourceId keeps -111 and position stays -1.
        Bundle arguments = getArguments();
        tabInfo = (HomeTabInfo) arguments.getSerializable(EXTRA_TAB_INFO);
        if (tabInfo != null) {
            mBaseUrl = ImageUtils.appendUniqueId(tabInfo.getUrl());
            resourceId = tabInfo.getResourceId();
            position = arguments.getInt("position");
            Log.d("onCreateView", "onCreateView: " + position);
        }
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_home_tab_fr);
    }

    @Override
    protected void initData() {
        // Marks the fragment ready before requestHints runs, since that method checks this flag.
        pageReady = true;
        homeFragment = (ReFragmentHome) getParentFragment();
        // Covers a page that became visible before it had a parent: its tab is set now instead.
        if (visibleToUser && tabInfo != null) {
            homeFragment.setCurrentTab(tabInfo);
        }
        requestHints();
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressComplete(WebView view, int progress) {

    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        boolean isOverride = false;
        Log.i(LOG_TAG, "Home onOverrideUrl url: " + url);
        url = ImageUtils.appendUniqueId(url);
        // Links to the home index page stay in the WebView and false is returned. Every other URL
        // opens a native screen and returns true.
        if (!url.contains("https://www.videoportal.example/jitvui/index2.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            if (url.contains("nextPage=1")) {
                Intent intent = new Intent();
                // 直播界面
                if (url.contains("selectchannel=zhibotai")) {
                    bundle.putBoolean("show", false);
                    bundle.putString("from", "homePlayDetailUrl");
                    intent.setClass(activity, PlayDetailActivity.class);
                } else {
                    intent.setClass(activity, MovieDetailActivity.class);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_MOVIE);
            } else {
                bundle.putBoolean("show", true);
                bundle.putString("from", "homePlayDetailUrl");
                // Columns is checked before allchannel1.html, so a URL containing both opens with
                // request code 1 rather than REQUEST_CODE_CHANNEL.
                if (url.contains("Columns")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (url.contains("allchannel1.html")) {
                    Log.e(LOG_TAG, "allchannel1.html");
                    Intent intent = new Intent();
                    intent.setClass(activity, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_CHANNEL);
                    activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (url.contains("newVideoDetails.html")) { // 电影详情界面,此处跳转native的MovieDetailActivity
                    Intent intent = new Intent(activity, MovieDetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    ActivityUtils.startActivityWithBundle(activity, NextUrlActivity.class,
                            bundle, false);
                }
            }
            isOverride = true;
        }
        return isOverride;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the all-channels screen is handled, and its result code is ignored. The name and
        // ids come from the last getHomeTab or getRedianTab event; if none arrived, each is sent
        // as the string "null".
        if (requestCode == REQUEST_CODE_CHANNEL) {
            String call = "javascript: returnSign(" + jsString(mName) + ","
                    + jsString(mId) + "," + jsString(bId) + "," + jsString(dataId) + ",'" + 1 + "')";
            webView.loadUrl(call);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onWebViewReady(ProgressWebView webView) {

        JitvAppClass.JavascriptListener listener = this;
        JitvAppClass jitvAppClass = new JitvAppClass(activity, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(listener);
        this.webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(activity)) {
            this.webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    public Object handleEvent(String event, String data) {
        // A value of "0" turns on touch interception in the parent; any other value, including
        // null, turns it off.
        if ("onTouchBanner".equals(event)) {
            // 拦截touchEvent
            if ("0".equals(data)) {
                ((ReFragmentHome) getParentFragment()).setInterceptTouch(true);
            } else {
                ((ReFragmentHome) getParentFragment()).setInterceptTouch(false);
            }
        } else if ("getHomeTab".equals(event) || "getRedianTab".equals(event)) {
            // Keeps the tab identifiers so onActivityResult can send them back to the page later.
            HomeTabModel homeTabModel = JsonUtils.fromJson(data, HomeTabModel.class);
            mName = homeTabModel.getName();
            mId = homeTabModel.getMID();
            bId = homeTabModel.getBID();
            dataId = homeTabModel.getDataid();
        } else if ("getRemindState".equals(event)) {
            try {
                JSONObject obj = new JSONObject(data);
                final String resourceId = obj.optString("resourceId");
                final String type = obj.optString("type");
                String part = obj.optString("part");
                // The state comes from app-wide preferences, not from the request data.
                final String remindState = RemindStatePrefs.getRemindState(BaseApplication.getInstance());
                // WebView.loadUrl must run on the UI thread, so the reply to the page's
                // returnState function is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:returnState(" + jsString(resourceId) + "," + jsString(type) + "," + jsString(remindState) + ",'" + "Android" + "',''," + jsString(part) + ")");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("gotoTab".equals(event)) {
            if (data != null) {
                // Tab switching is posted to mHandler, created with the fragment, instead of
                // running on the caller's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        homeFragment.selectTabById(data);
                    }
                });
            }
        }
        return null;
    }

    @Override
    public void onSuccess(int requestId, String response) {
        // The request code is the hash of the hint action URL, the same value requestHints sends;
        // other responses pass through unhandled.
        if (requestId == "https://www.videoportal.example/jitvui/action/selectLMDefaultSearch.action".hashCode()) {
            // Set before parsing, so a reply that is not valid JSON still counts as loaded and is
            // not requested again.
            hintLoaded = true;
            try {
                hintList = JsonUtils.fromJson(response, TabHintModel.class).getResult();
                refreshHints();
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int requestId, c e, int rspCode) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = getUserVisibleHint();
        // The pager marks a page it creates visible before the page is attached, when there is no
        // parent yet; initData then sets its tab. ReFragmentHome sets the first tab itself once
        // the tab list arrives.
        if (visibleToUser && getParentFragment() != null) {
            if (tabInfo != null) {
                ((ReFragmentHome)(getParentFragment())).setCurrentTab(tabInfo);
            }
            ((ReFragmentHome) getParentFragment()).setInterceptTouch(false);

        }
        // Runs on every visibility change. While the tab is hidden both calls do nothing, because
        // they check visibleToUser.
        requestHints();
        refreshHints();
    }

    /**
     * 更新hint数据
     */
    private void refreshHints() {
        if (visibleToUser && getParentFragment() != null) {
            if (hintList != null) {
                ((ReFragmentHome) getParentFragment()).setHintList(hintList);
            }
        }
    }

    /**
     * 请求提示词数据
     */
    private void requestHints() {
        // Failures leave hintLoaded false, so the next time the tab becomes visible the request is
        // sent again.
        if (!hintLoaded && visibleToUser && pageReady) {
            Log.d(LOG_TAG, "请求搜索hint数据" + position);
            HttpHelper.requestWithBody(liteHttp, "https://www.videoportal.example/jitvui/action/selectLMDefaultSearch.action", new HomeTabHintParam(resourceId), "https://www.videoportal.example/jitvui/action/selectLMDefaultSearch.action".hashCode(), this);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the cache including disk files, the navigation history and the form data before
        // the base class tears down.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        super.onDestroy();
    }

    @Override
    protected void onRetry() {
        webView.loadUrl(mBaseUrl);
    }

    /**
     * 将值编码为javascript字符串字面量
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

}
