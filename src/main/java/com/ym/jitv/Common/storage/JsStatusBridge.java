package com.ym.jitv.Common.storage;

import android.webkit.WebView;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.util.Logger;

import org.json.JSONObject;

/**
 * 电视端应用状态 → 网页
 * Fetches the box's app list (/applist/test on the box) and hands it to the page in its WebView
 * as "javascript: setTvAppStatus(json, pageType)", once the page has loaded; pageType is 1 for
 * the games page (FragmentPlay) and 2 for the tools page (FragmentCool), the same numbers
 * UpdateAppListActivity takes as FROM_GAME and FROM_APP. The last list fetched is kept for
 * getJson (the update screen posts it); a failed fetch keeps the one before.
 */
public class JsStatusBridge implements HttpCallback {

    private static final String LOG_TAG = "JsStatusBridge";

    private WebView webView;
    private final int pageType;
    private boolean pageLoaded;
    private String json;
    private int requestCode;

    public JsStatusBridge(WebView webView, int pageType) {
        this.webView = webView;
        this.pageType = pageType;
    }

    /**
     * Asks the box for its app list; the answer goes to the page once it is loaded. Without a
     * box (no base URL yet) there is nothing to ask.
     */
    public void requestPage(String url, int requestCode, WebView webView) {
        if (webView != null) {
            this.webView = webView;
        }
        if (url == null || !url.startsWith("http")) {
            return;
        }
        this.requestCode = requestCode;
        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(), url, requestCode, this);
    }

    /**
     * The last app list fetched, or null before the first one arrives.
     */
    public String getJson() {
        return json;
    }

    public void setPageLoaded(boolean pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    @Override
    public void onSuccess(int requestCode, String data) {
        if (requestCode != this.requestCode || data == null) {
            return;
        }
        json = data;
        if (pageLoaded && webView != null) {
            webView.loadUrl("javascript: setTvAppStatus(" + JSONObject.quote(json) + "," + pageType + ")");
        }
    }

    @Override
    public void onFailure(int requestCode, c exception, int statusCode) {
        Logger.e(LOG_TAG, "电视端应用列表获取失败: " + statusCode);
    }
}
