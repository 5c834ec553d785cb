/*
 * Hosts a ProgressWebView: onCreate calls initArgs, then initViews, then looks up and configures
 * the web view, ending with onWebViewReady. Page progress and URL overrides are forwarded to the
 * subclass. onTitleReceived fires once, on the first full load, and network images are held back
 * until each page finishes. A list of distinct URLs lets subclasses track the current and previous
 * pages.
 */
package com.ym.jitv.Common.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ym.jitv.Common.util.AppStorage;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带webview的activity
 */

public abstract class BaseWebActivity extends BaseHttpActivity {

    protected ProgressWebView webView;

    public ProgressWebView getWebView() {
        return webView;
    }

    protected List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews runs before the lookup of R.id.web, so the view with that
        // id must be in the hierarchy when initViews returns, or requestFocus in initWebView fails
        // on null.
        initArgs(savedInstanceState);
        initData();
        initWebView();
    }

    private void initData() {
        initViews();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.web);
        webView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 禁用hwui，开启软件加速
        }
        webView.setProgressChanged(new ProgressWebView.ProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(view, newProgress);
                Log.d("Load", "Load=====" + newProgress);
                // firstLoad makes this fire once per activity, the first time progress reaches
                // 100; later pages update the title only through onPageFinished.
                if (newProgress == 100 && firstLoad) {
                    firstLoad = false;
                    Log.d("Load", "Load=1" + view.getUrl());
                    onTitleReceived(view.getTitle());
                }
            }

            @Override
            public void onTitleChanged(WebView view, String title, boolean isReload) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Images are blocked at page start and unblocked in onPageFinished, so text and
                // layout load before network images.
                webView.getSettings().setBlockNetworkImage(true);//暂停加载图片
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages whose URL contains one of these three names leave the title bar as it is;
                // any other page shows the bar with the document title.
                if (!url.contains("VideoDetails.html") && !url.contains("zhibotaitest.html") && !url.contains("search.html")) {
                    setTitleText(webView.getTitle());
                }
                webView.getSettings().setBlockNetworkImage(false);//加载图片
            }
        });
        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);//允许使用DOM本地存储功能
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true); // 启用数据库
        webSettings.setBlockNetworkImage(true);
        webSettings.setPluginState(WebSettings.PluginState.ON); // 插件支持

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        // The database and app cache paths are set only when AppStorage has a cache directory;
        // otherwise the WebView defaults stay in place.
        if (AppStorage.getInstance().getCacheDir() != null) {
            webSettings.setDatabasePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
            webSettings.setAppCachePath(AppStorage.getInstance().getCacheDir().getAbsolutePath());
        }

        // Called after all settings are applied, so a subclass can override any of them here.
        onWebViewReady(webView);
    }

    /**
     * Although declared below its use, it is initialized with the instance, so it is true before
     * any progress callback.
     */
    private boolean firstLoad = true;

    protected void addHistory(String url) {
        // Duplicates are ignored, so the list keeps first-visit order: adding A, B, A leaves [A,
        // B], and the current URL is B, not A.
        if (!this.history.contains(url)) {
            this.history.add(url);
        }
    }

    protected void removeHistory(String url) {
        if (url != null && this.history.contains(url))
            this.history.remove(url);
    }

    protected String getPreviousUrl() {
        // Returns the second-to-last entry, or null with fewer than two: with [A, B, C] this
        // returns B.
        return !this.history.isEmpty() && this.history.size() >= 2 ? this.history.get(this.history.size() - 2) : null;
    }

    public String getCurrentUrl() {
        // Returns the last entry, or null when the list is empty.
        return !this.history.isEmpty() && this.history.size() > 0 ? this.history.get(this.history.size() - 1) : null;
    }

    public void clearHistory() {
        if (!this.history.isEmpty())
            this.history.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public abstract void initArgs(Bundle savedInstanceState);

    public abstract void onWebViewReady(WebView view);

    public abstract void initViews();

    public abstract void onPageProgress(WebView view, int newProgress);

    public abstract boolean shouldOverrideUrl(WebView view, String url);

    public abstract void onTitleReceived(String title);


}
