/*
 * Shows a fixed order page in a WebView by overriding the hook methods of the base web activity in
 * com.ym.jitv.ui.base: the layout, the WebView it holds and a null title view. When the WebView is
 * ready, onWebViewReady wires the JitvAppClass bridge, builds mBaseUrl from the order page, a
 * unique id and the saved user token, and loads it only if the network is up. onNetworkRestored
 * and onRetry load the same address again. Link taps are routed to native screens by pattern, and
 * the page can close this screen with the navGoBack event.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;

public class ReserveActivity extends com.ym.jitv.ui.base.BaseWebActivity implements JitvAppClass.JavascriptListener, HttpCallback {
    /**
     * Full address of the order page, set in onWebViewReady. The reload paths use it, so they
     * depend on that method having run first.
     */
    private String mBaseUrl;
    private JitvAppClass javascriptBridge;

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void setupLayout() {

    }

    @Override
    protected ProgressWebView createWebView() {
        // The WebView is taken from the activity_com_web layout.
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        javascriptBridge = new JitvAppClass(this, this);
        javascriptBridge.setLiteHttp(liteHttp);
        javascriptBridge.setJavascriptListener(this);
        // Registered before any loadUrl, so scripts on the first page load can reach the bridge.
        webView.addJavascriptInterface(javascriptBridge, "JitvAppClass");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (AppConfig.mContext);
        // Built as the order page plus a unique id, then '&userToken=' and the token from default
        // preferences.
        this.mBaseUrl = ImageUtils.appendUniqueId("https://portal.example/jitvui/page/order/order.html") + "&userToken=" + preferences.getString("token", "");
        // When offline, nothing is loaded here; onNetworkRestored or onRetry load the page later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(this.mBaseUrl);
        }
    }

    @Override
    protected void onWebProgress(WebView view, int progress) {

    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    /**
     * Returns true when a native screen was opened, and false otherwise so the WebView loads the
     * link itself. Checks run in order, so a link with nextPage=1 goes to a detail screen even if
     * it also names one of the later pages.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        url = ImageUtils.appendUniqueId(url);
        Logger.e("加载网址=>" + url);
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            // For example, ...?nextPage=1&selectchannel=zhibotai opens PlayDetailActivity with
            // show false, while nextPage=1 without it opens MovieDetailActivity.
            if (url.contains("selectchannel=zhibotai")) {
                intent.putExtra("show", false);
                intent.putExtra("from", "homePlayDetailUrl");
                intent.setClass(this, PlayDetailActivity.class);
            } else {
                intent.setClass(this, MovieDetailActivity.class);
            }
            startActivity(intent);
        } else if (url.contains("allchannel1.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", true);
            bundle.putString("from", "homePlayDetailUrl");
            Intent intent = new Intent();
            intent.setClass(this, NextUrlActivity.class);
            intent.putExtras(bundle);
            // Started for a result with request code 3 and a slide-in animation; the other
            // branches start their screens without a result.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (url.contains("Reply.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html") || url.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(this.mBaseUrl);
    }

    @Override
    protected void onRetry() {
        webView.loadUrl(this.mBaseUrl);
    }

    @Override
    protected void onClick(View ac, int mediaType) {

    }

    @Override
    public void onSuccess(int requestCode, String responseInfo) {

    }

    @Override
    public void onFailure(int requestCode, c e, int statusCode) {

    }

    @Override
    public Object handleEvent(String handleName, String data) {
        // Only navGoBack is handled. finish runs on the UI thread, and null is always returned.
        if ("navGoBack".equals(handleName)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        return null;
    }
}
