/*
 * Shows the filter (筛选) web page for one home tab and routes links chosen in it to native screens.
 * handleIntent takes the HomeTabInfo from EXTRA_TYPE. onWebViewReady then creates and registers
 * the JitvAppClass bridge and builds mBaseUrl from that tab's resource id, loading it only when
 * the network is connected. shouldOverrideUrl sorts each requested URL by substring into
 * PlayDetailActivity, MovieDetailActivity or NextUrlActivity and leaves any other URL to the web
 * view. Network restoration and retry both reload the same mBaseUrl.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.HomeTabInfo;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.base.BaseWebActivity;

/*
筛选页面
 */
public class FilterActivity extends BaseWebActivity
        implements JitvAppClass.JavascriptListener, HttpCallback {
    /**
     * Callers must put a HomeTabInfo under this key, because onWebViewReady reads its resource id
     * to build the page URL.
     */
    public final static String EXTRA_TYPE = "extra_type";
    private HomeTabInfo homeTabInfo;
    /**
     * Set once in onWebViewReady and reused by onNetworkRestored and onRetry, so those reload the
     * same filter page.
     */
    private String mBaseUrl;
    private JitvAppClass jitvAppClass;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        homeTabInfo = (HomeTabInfo) intent.getSerializableExtra(EXTRA_TYPE);
    }

    @Override
    protected void setupLayout() {
    }

    @Override
    protected ProgressWebView createWebView() {
        return findView(R.id.web_com_web_ac);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .withTitle("筛选")
                .build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onWebViewReady(ProgressWebView web) {
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        // Example: a resource id of 5 gives index.html?videoType=5, which is then passed through
        // appendUniqueId.
        mBaseUrl = ImageUtils.appendUniqueId("https://www.portal.example/jitvui/siftings/index.html?videoType="+homeTabInfo.getResourceId());
        // When offline nothing is loaded here, but mBaseUrl is already set, so onNetworkRestored
        // or onRetry can load it later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Every requested URL goes through appendUniqueId before matching, so the screens opened
        // below receive the rewritten URL.
        url=ImageUtils.appendUniqueId(url);
        Logger.e("加载网址=>"+url);
        // The checks run in this order and the first match wins: a URL with nextPage=1 opens a
        // detail screen even if it also names one of the pages checked below.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            // Example: a URL with nextPage=1 and selectchannel=zhibotai opens PlayDetailActivity
            // with show false and from "homePlayDetailUrl"; with nextPage=1 alone it opens
            // MovieDetailActivity with only the url extra.
            if (url.contains("selectchannel=zhibotai")) {
                intent.putExtra("show", false);
                intent.putExtra("from", "homePlayDetailUrl");
                intent.setClass(this, PlayDetailActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(this, MovieDetailActivity.class);
                startActivity(intent);
            }
        } else if (url.contains("allchannel1.html")) {
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", true);
            bundle.putString("from", "homePlayDetailUrl");
            Intent intent = new Intent();
            intent.setClass(this, NextUrlActivity.class);
            intent.putExtras(bundle);
            // allchannel1.html opens NextUrlActivity for a result with request code 3 and show
            // true, with a slide-left transition.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (url.contains("Reply.html")) {
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils
                    .startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html")) {//游戏详情
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils
                    .startActivityWithBundle(this, NextUrlActivity.class, bundle, false);

        } else if (url.contains("ApplicationDetail.html")) {//应用详情
            final Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils
                    .startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        }else{
            // false leaves any unmatched URL to the web view; every routed branch falls through to
            // return true.
            return false;
        }
        return true;
    }

    @Override
    protected void onWebProgress(WebView webView, int newProgress) {

    }

    @Override
    protected void onPageProgress(WebView webview, int newProgress) {

    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onRetry() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    public Object handleEvent(String eventName, String msg) {
        return null;
    }

    @Override
    public void onSuccess(int typecode, String response) {

    }

    @Override
    public void onFailure(int typeCode, c error, int statusCode) {

    }
}
