/*
 * Hosts a ProgressWebView from the activity_com_web layout, with no title bar and empty hooks for
 * data, clicks, progress, network restore and retry; onWebViewReady starts the load once the base
 * class has the view.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.ui.base.BaseWebActivity;

public class SearchResActivity extends BaseWebActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void setupLayout() {
    }

    @Override
    protected ProgressWebView createWebView() {
        // The cast expects the web_com_web_ac view in the layout to be a ProgressWebView.
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    protected void onWebViewReady(ProgressWebView view) {
        webView.loadUrl("");
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returning false lets the WebView open every link itself.
        return false;
    }

    @Override
    protected void onWebProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onPageProgress(WebView view, int progress) {

    }

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    protected void onRetry() {

    }

}
