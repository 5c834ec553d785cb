/*
 * Hosts the search web page in a ProgressWebView and turns taps on certain page links into native
 * screens. onWebViewReady exposes a JitvAppClass bridge to the page's script, builds the page
 * address once into mBaseUrl, and loads it only while a network is connected. onNetworkRestored
 * and onRetry later reload that same address. shouldOverrideUrl matches substrings of each
 * requested URL to pick a detail, live or reply screen. handleEvent ignores every script event by
 * returning null.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.jitv.ui.base.WebWithDevFragment;

/**
 * 搜索页面
 */
public class FragmentSearch extends WebWithDevFragment implements JitvAppClass.JavascriptListener {

    /**
     * Set in onWebViewReady; onNetworkRestored and onRetry reuse it, so they rely on that method
     * having run first.
     */
    private String mBaseUrl;

    @Override
    protected void createPopup() {

    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void bindViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView)findView(R.id.web);
    }

    @Override
    protected void initData() {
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
        // The tag checks below run on the rewritten URL, and that same string is what the started
        // screen receives.
        url = ImageUtils.appendUniqueId(url);
        Logger.log("加载网址=>" + url);
        // Order matters: a URL carrying nextPage=1 goes to a detail screen even if it also names
        // Reply.html or a game page. Live channels (selectchannel=zhibotai) open
        // PlayDetailActivity with show off; every other such URL opens MovieDetailActivity.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // 直播界面
            if (url.contains("selectchannel=zhibotai")) {
                bundle.putBoolean("show", false);
                bundle.putString("from", "homePlayDetailUrl");
                intent.setClass(activity, PlayDetailActivity.class);
            } else {
                intent.setClass(activity, MovieDetailActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            isOverride = true;
        } else if (url.contains("Reply.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(activity, NextUrlActivity.class,
                    bundle, false);
            isOverride = true;
        } else if (url.contains("GameDetails.html") || url.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(activity, NextUrlActivity.class,
                    bundle, false);
            isOverride = true;
        }
        return isOverride;
    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        // 播放列表的应答交给盒子
        JitvAppClass jitvAppClass = new JitvAppClass(this.activity, new HttpCallback() {
            @Override
            public void onSuccess(int requestCode, String data) {
                // Only responses tagged ApiUrls.typeCode1 are handled, and their JSON body goes to
                // PlayListMessage.
                if (requestCode == ApiUrls.typeCode1) {
                    new PlayListMessage().playFromJson(data);
                }
            }

            @Override
            public void onFailure(int requestCode, com.litesuits.a.d.c exception, int statusCode) {
                // The activity check keeps the toast from being built once the fragment has no
                // host activity.
                if (requestCode == ApiUrls.typeCode1 && activity != null) {
                    Toast.makeText(activity, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        jitvAppClass.setLiteHttp(liteHttp);
        // The bridge object is reachable from the page's script under the name JitvAppClass.
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        mBaseUrl = ImageUtils.appendUniqueId("https://www.videoportal.example/jitvui/page/search/search.html");
        mBaseUrl = mBaseUrl + "&isShowBack=1";
        // With no connection nothing loads here; onNetworkRestored loads mBaseUrl once the network
        // returns.
        if (NetworkUtils.isNetworkConnected(activity)) {
            webView.loadUrl(mBaseUrl);
        }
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
    public Object handleEvent(String event, String data) {
        return null;
    }
}
