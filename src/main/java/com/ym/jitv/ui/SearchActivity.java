/*
 * Shows a web search page in a WebView and turns the page's link clicks into native screens.
 * initArgs reads the url, search flag and search text from the launching Intent and wires a
 * JitvAppClass bridge. onWebViewReady exposes that bridge to page script, appends the saved user
 * token and loads the page. shouldOverrideUrl sends detail, reply and game or app links to other
 * activities and lets other links load in place, while handleEvent answers script events by
 * pushing the search text back into the page or closing the screen. onStart toggles a no-network
 * overlay whose button reloads the page.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.a.d.message.PlayListMessage;

/**
 * 描述：搜索界面
 */
public class SearchActivity extends BaseWebActivity implements JitvAppClass.JavascriptListener, HttpCallback {

    /**
     * Set from EXTRA_SEARCH; when true, onWebViewReady adds isToSearch=1 to the page url.
     */
    private boolean isSearch;

    private RelativeLayout networkNoAccessLayout;
    private TitleBar anchorView;
    private View popNextUrlView;
    private SearchControlPop popupMenu;
    /**
     * Raw text from EXTRA_SEARCH_TEXT; it reaches the page's changeSearch function only through
     * escapeJs, and only when the page raises askedToChange.
     */
    private String searchText;
    private JitvAppClass jitvAppClass;

    public static final String EXTRA_SEARCH_TEXT = "extra_search_text";
    public static final String EXTRA_SEARCH = "extra_search";

    String url = null;
    /**
     * The default is overwritten in initArgs by the "from" extra, which is null when the Intent
     * does not carry it.
     */
    String from = "homePlayDetailUrl";
    /**
     * Created with the activity on the main thread, so runnables posted here run where the WebView
     * may be touched.
     */
    private Handler mHandler = new Handler();

    @Override
    public void initArgs(Bundle bundle) {
        inflateStub(R.layout.activity_web);

        popupMenu = new SearchControlPop(this);

        url = getIntent().getStringExtra("url");
        isSearch = getIntent().getBooleanExtra(EXTRA_SEARCH, false);

        // The url gets a unique id here; the token and search flag are appended later in
        // onWebViewReady, so the final address is built in two steps.
        url = ImageUtils.appendUniqueId(url);
        from = getIntent().getStringExtra("from");

        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        // The bridge gets this activity both as context and as its listener, so page events come
        // back through handleEvent; it shares the base class's liteHttp client.
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
        popNextUrlView = findViewById(R.id.view_show_pop_next_url_ac);
    }

    @Override
    public void initViews() {
        hideTitleBar();

    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.getInstance().setActivity(this);

        networkNoAccessLayout = (RelativeLayout) findViewById(R.id.network_no_access);

        // Checked on every onStart, so coming back to the screen after connectivity changed
        // updates the overlay.
        if (com.ym.jitv.Common.util.NetworkUtils.isNetworkConnected(this)) {
            networkNoAccessLayout.setVisibility(View.GONE);
        } else {
            networkNoAccessLayout.setVisibility(View.VISIBLE);
        }

        Button button = (Button) findViewById(R.id.network_refresh);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button reloads only when a connection exists; otherwise the overlay
                // stays shown.
                if (com.ym.jitv.Common.util.NetworkUtils.isNetworkConnected(SearchActivity.this)) {
                    webView.reload();
                    networkNoAccessLayout.setVisibility(View.GONE);
                } else {
                    networkNoAccessLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onWebViewReady(WebView view) {
        // The bridge is registered before loadUrl because an object added with
        // addJavascriptInterface only becomes visible to page script from the next page load.
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // The token is joined with an ampersand, and an empty string is used when no token has
        // been saved.
        url += "&userToken=" + sharedPreferences.getString("token", "");
        if (isSearch) {
            url += "&isToSearch=1";
        }
        webView.loadUrl(url);
    }


    @Override
    public void onPageProgress(WebView webView, int i) {

    }

    @Override
    public void onTitleReceived(String s) {

    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String rawUrl) {
        // Returns true when the link was handed to another activity and false to let the WebView
        // load it. Tests run in order, so a url with nextPage=1 goes to a detail screen even if it
        // also names Reply.html. For example, nextPage=1&selectchannel=zhibotai opens
        // PlayDetailActivity with show=false and from=homePlayDetailUrl, while nextPage=1 alone
        // opens MovieDetailActivity.
        String targetUrl = ImageUtils.appendUniqueId(rawUrl);
        Logger.e("加载网址=>" + targetUrl);

        if (targetUrl.contains("nextPage=1")) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("url", targetUrl);

            if (targetUrl.contains("selectchannel=zhibotai")) {//电视频道进入播放信息界面
                b.putBoolean("show", false);
                b.putString("from", "homePlayDetailUrl");
                intent.setClass(this, com.ym.jitv.ui.PlayDetailActivity.class);
            } else {
                intent.setClass(this, com.ym.jitv.ui.MovieDetailActivity.class);
            }

            intent.putExtras(b);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (targetUrl.contains("Reply.html")) {
            Bundle b = new Bundle();
            b.putString("url", targetUrl);
            b.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, b, false);
        } else if (targetUrl.contains("GameDetails.html") || targetUrl.contains("ApplicationDetail.html")) {//游戏、应用详情界面
            Bundle b = new Bundle();
            b.putString("url", targetUrl);
            b.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, b, false);
        } else {
            // Only links that stay in this WebView are recorded in the history.
            addHistory(targetUrl);
            return false;
        }

        return true;
    }

    @Override
    public Object handleEvent(String type, String data) {
        if ("askedToChange".equals(type)) {
            // Posted to the main handler because script-bridge calls arrive off the UI thread, and
            // WebView methods must run on it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("changeSearch", "changeSearch: " + searchText);
                    webView.loadUrl("javascript: changeSearch('" + escapeJs(searchText) + "')");
                }
            });
        } else if ("commonBreak".equals(type)) {
            finish();
        }
        // Both handled events return null to the bridge; other event types are ignored.
        return null;
    }

    // 转义搜索词，避免破坏JS字符串
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; for example it's becomes it\'s. A null text returns null, which
        // the caller's concatenation turns into the word null.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public boolean allowClick(int id) {
        // Id 53 closes the screen and id 100 opens the search popup; false is returned whatever
        // the id.
        switch (id) {
            case 53:
                finish();
                break;
            case 100:
                showPopup(anchorView);
                break;
            default:
                break;
        }
        return false;
    }

    protected void showPopup(View view) {
        // Anchors the popup at the given view, or at popNextUrlView when none is given, and passes
        // whether Wi-Fi is connected.
        if (popupMenu != null) {
            if (view != null) {
                popupMenu.showAt(view, 0, 0, NetworkUtils.isWifiConnected(this));
            } else {
                popupMenu.showAt(popNextUrlView, 0, 0, NetworkUtils.isWifiConnected(this));
            }
        }
    }

    @Override
    public void onSuccess(int i, String s) {
        // The loading indicator is cleared for every response, whatever its request code; the same
        // holds in onFailure.
        postLoadingVisible(false);
        if (i == ApiUrls.PLAY_LIST_CODE) {
            PlayListMessage playListMessage = new PlayListMessage();
            playListMessage.playFromJson(s);
        }
    }

    @Override
    public void onFailure(int i, com.litesuits.a.d.c httpException, int i1) {
        postLoadingVisible(false);
        if (i == ApiUrls.PLAY_LIST_CODE) {
            // Only the play-list request shows a failure toast.
            Toast.makeText(this, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }
}
