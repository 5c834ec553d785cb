/*
 * Shows a web page from the launching intent and, for push.html pages, adds a title bar titled 消息
 * with an edit toggle that moves the page into and out of delete mode. initArgs stores the URL and
 * builds the JitvAppClass bridge with this activity as its listener. initViews reads that URL, and
 * onWebViewReady registers the bridge, appends the saved user token and loads the page. Page
 * events come back through handleEvent. Taps on video detail links open MovieDetailActivity
 * instead of navigating in the WebView.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.a.d.message.PlayListMessage;

public class PushMessageActivity extends BaseWebActivity implements
        JitvAppClass.JavascriptListener, HttpCallback {
    private final String LOG_TAG = PushMessageActivity.class.getSimpleName();

    /**
     * No-network overlay, looked up again each time the screen starts.
     */
    private RelativeLayout networkErrorView;
    private JitvAppClass javascriptBridge;

    /**
     * Page address: set in initArgs with a unique id appended, then extended with the user token
     * in onWebViewReady. initViews needs it set before it runs.
     */
    String url = null;
    String fromPage = "homePlayDetailUrl";
    private TextView editButton;
    /**
     * True when the next edit tap should start delete mode. Each tap flips it, and a deleteResult
     * event sets it back to true.
     */
    private boolean deleteReady = true;
    private String title;

    @Override
    public void initArgs(Bundle savedInstanceState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        url = ImageUtils.appendUniqueId(url);
        fromPage = getIntent().getStringExtra("from");
        Logger.d("url is MessageActivity = " + url);
        javascriptBridge = new JitvAppClass(this, this);
        javascriptBridge.setLiteHttp(this.liteHttp);
        javascriptBridge.setJavascriptListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The overlay matches connectivity at start. The refresh button reloads only when
        // connected and otherwise keeps the overlay shown.
        networkErrorView = (RelativeLayout) this.findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            networkErrorView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        ((Button) this.findViewById(R.id.network_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(PushMessageActivity.this)) {
                    webView.reload();
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void initViews() {
        // The edit button and title bar exist only for push.html addresses.
        if (url.contains("push.html")) {
            editButton = new TextView(this);
            editButton.setGravity(Gravity.CENTER);
            editButton.setTextColor(Color.WHITE);
            editButton.setText("编辑");
            // Kept hidden until the page sends whetherData with "1".
            editButton.setVisibility(View.GONE);
            title = "消息";
            TitleBar titleBar = new TitleBar.Builder(this)
                    .addTaggedView(editButton, "TV")
                    .withBackground(R.color.titlebar_bg)
                    .withTitle(title)
                    .withClickFilter(new ClickFilter() {
                        @Override
                        public boolean allowClick(int viewId) {
                            boolean hasClicked = false;
                            if (editButton.getId() == viewId) {
                                if (deleteReady) {
                                    editButton.setText("取消");
                                    webView.loadUrl("javascript:toDelete()");
                                } else {
                                    editButton.setText("编辑");
                                    webView.loadUrl("javascript:cancelDelete()");
                                }
                                deleteReady = !deleteReady;
                            } else {
                                hasClicked = true;
                            }
                            return hasClicked;
                        }
                    })
                    .build();
            onStateChanged(titleBar);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onWebViewReady(WebView view) {
        // Registered under the name JitvAppClass before loadUrl, so scripts on the first page load
        // can reach it.
        webView.addJavascriptInterface(javascriptBridge, "JitvAppClass");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        String userToken = preferences.getString("token", "");
        // The saved token is joined with '&'. For example, ...?id=1 with token abc becomes
        // ...?id=1&userToken=abc.
        url += "&userToken=" + userToken;
        webView.loadUrl(url);
    }

    /**
     * Always returns true, so the WebView never follows links itself. Only links containing
     * VideoDetails.html open MovieDetailActivity, with the link as the url extra; all other links
     * are dropped.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String imgUrl) {
        if (imgUrl.contains("VideoDetails.html")) {
            Intent intent = new Intent(this, MovieDetailActivity.class);
            intent.putExtra("url", imgUrl);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    public void onSuccess(int requestCode, String responseInfo) {
        // The loading indicator is cleared for every request; only typeCode1 bodies are parsed
        // into a fresh PlayListMessage.
        postLoadingVisible(false);
        if (requestCode == ApiUrls.typeCode1) {
            PlayListMessage playListMessage = new PlayListMessage();
            playListMessage.playFromJson(responseInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFailure(int requestCode, c e, int statusCode) {
        // Any failure clears the loading indicator; the toast appears only for typeCode1.
        postLoadingVisible(false);
        if (requestCode == ApiUrls.typeCode1) {
            Toast.makeText(this, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles page events by name and always returns null; unknown names do nothing. View changes
     * are posted with runOnUiThread so they run on the UI thread.
     */
    @Override
    public Object handleEvent(String handleName, String data) {
        if ("deleteResult".equals(handleName)) {//删除成功返回编辑
            // A finished delete resets the flag and the label. It also runs cancelDelete(), so the
            // page leaves delete mode too.
            deleteReady = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editButton.setText("编辑");
                    webView.loadUrl("javascript:cancelDelete()");
                }
            });
        } else if ("whetherData".equals(handleName)) {//是否显示编辑按钮
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "1" shows the button and only "0" hides it; other values leave it
                    // unchanged.
                    if ("1".equals(data)) {
                        editButton.setVisibility(View.VISIBLE);
                    } else if ("0".equals(data)) {
                        editButton.setVisibility(View.GONE);
                    }
                }
            });
        }
        return null;
    }

    /**
     * Builds a title bar with only the shared background and the given title, with no edit button.
     */
    private TitleBar createTitleBar(String titleName) {
        return new TitleBar.Builder(this)
                .withBackground(R.color.titlebar_bg)
                .withTitle(titleName)
                .build();
    }
}
