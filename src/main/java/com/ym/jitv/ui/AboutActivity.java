/*
 * Shows an about page in a web view. handleIntent builds the page URL from the url extra, passing
 * it through ImageUtils.appendUniqueId and adding the stored login token. onWebViewReady then
 * attaches the JitvAppClass bridge and loads that URL. A no-network panel covers the page whenever
 * onStart finds no connection, and its refresh button reloads once the network is back.
 * onNetworkRestored and onRetry reload the same stored URL, so handleIntent must have run before
 * any of these.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.ui.base.BaseWebActivity;
import com.ym.util.Logger;

/**
 * 关于我们
 */
public class AboutActivity extends BaseWebActivity implements HttpCallback {

    private final String LOG_TAG = AboutActivity.class.getSimpleName();

    /**
     * Full page URL including the token parameter; null until handleIntent runs, and reused by
     * every load and reload path.
     */
    private String mBaseUrl = null;


    private RelativeLayout noNetworkLayout;

    @Override
    protected void onStart() {
        super.onStart();

        // Relies on setupLayout having already assigned noNetworkLayout.
        if (NetworkUtils.isNetworkConnected(this)) {
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void handleIntent(Intent intent) {

        mBaseUrl = getIntent().getStringExtra("url");
        mBaseUrl = ImageUtils.appendUniqueId(mBaseUrl);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);

        // The token is read from the default SharedPreferences of AppConfig.mContext; when none is
        // stored the URL simply ends in "&userToken=".
        mBaseUrl += "&userToken=" + sharedPreferences.getString("token", "");

        // the user token is left out of the log
        Logger.i(LOG_TAG,"url is AboutActivity = " + mBaseUrl.substring(0, mBaseUrl.lastIndexOf("&userToken=")));
    }

    @Override
    protected void setupLayout() {
        noNetworkLayout = (RelativeLayout) findViewById(R.id.network_no_access);

        Button refreshButton = findView(R.id.network_refresh);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when connected; otherwise the panel stays visible and nothing is
                // requested.
                if (NetworkUtils.isNetworkConnected(AboutActivity.this)) {
                    webView.reload();
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected ProgressWebView createWebView() {
        return findView(R.id.web);
    }

    @Override
    protected void initData() {
    }

    @Override
    public View createTitleBarView() {

        return new TitleBar.Builder(this)
                .withTitle("关于我们")
                .build();
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    public void onSuccess(int type, String content) {

        // The loading indicator is hidden for every reply, before its type is checked.
        showLoading(false);

        // Only play-list replies are acted on, by handing the raw response body to
        // PlayListMessage.playFromJson.
        if (type == ApiUrls.playRequestType) {
            PlayListMessage message = new PlayListMessage();

            message.playFromJson(content);

        }
    }

    @Override
    public void onFailure(int type, c e, int state) {

        showLoading(false);

        if (type == ApiUrls.playRequestType) {
            Toast.makeText(AboutActivity.this , "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        // The bridge gets this activity for both constructor arguments and shares the base class's
        // liteHttp client.
        JitvAppClass jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");

        // With no connection nothing is loaded here; onNetworkRestored loads the URL later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }

    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {

        // No URL is intercepted here.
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
}
