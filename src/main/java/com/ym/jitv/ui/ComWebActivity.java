/*
 * Generic web page screen driven by its intent: EXTRA_URL gives the page, EXTRA_TITLE_NAME the
 * title, and EXTRA_SHOW_TITLE whether a title bar appears at all. handleIntent stores these
 * values. onWebViewReady attaches the JitvAppClass bridge and loads the URL when connected, and
 * onNetworkRestored and onRetry reload it. HTTP callbacks from the bridge are accepted but not
 * acted on.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.base.BaseWebActivity;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.util.Logger;

public class ComWebActivity extends BaseWebActivity implements HttpCallback {

    private final String LOG_TAG = ComWebActivity.class.getSimpleName();

    private String mBaseUrl = null;

    private boolean showTitle;

    private String titleName = "";

    /**
     * Public intent keys that callers fill and handleIntent reads.
     */
    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_TITLE_NAME = "extra_title_name";

    public static final String EXTRA_SHOW_TITLE = "extra_show_title";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {

        mBaseUrl = intent.getStringExtra(EXTRA_URL);

        // An empty or missing URL is only logged; processing continues with it.
        if (TextUtils.isEmpty(mBaseUrl)) {
            Logger.e(LOG_TAG,"this url is Null or \"\"");
        }

        mBaseUrl = ImageUtils.appendUniqueId(mBaseUrl);

        titleName = intent.getStringExtra(EXTRA_TITLE_NAME);
        // Defaults to true, so a title bar is built unless a caller passes false.
        showTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, true);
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

        // Returns null instead of a title bar when showTitle is false; the title text is null if
        // EXTRA_TITLE_NAME was absent.
        return showTitle ? new TitleBar.Builder(this)
                                                        .withTitle(titleName)
                                                        .build(): null;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        // The bridge gets this activity for both constructor arguments and shares the base class's
        // liteHttp client.
        JitvAppClass jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        // Without a connection nothing is loaded here; onNetworkRestored loads the URL later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    @Override
    protected void onWebProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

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
    public void onSuccess(int type, String responseString) {

    }

    @Override
    public void onFailure(int type, c e, int state) {

    }
}
