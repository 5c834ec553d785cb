/*
 * Hosts the login, registration and personal-detail web pages with the JitvAppClass bridge,
 * choosing a title from the page the URL names. Like the feedback screen, it appends the stored
 * token to the URL, shows a no-network panel in onStart and handles the bridge's HTTP results.
 * Every link the page opens is started in NextUrlActivity. When handleEvent receives loginSuccess
 * or loginOutUser, the activity broadcasts ACTION_RELOAD_URL with the current token to its own
 * package and finishes. A non-null static pendingUrl is loaded on the next onResume and then
 * cleared.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.View.titlebar.TitleBar;

public class LoginActivity extends BaseWebActivity implements JitvAppClass.JavascriptListener,
        HttpCallback, StateListener {
    public static final String EXTRA_TOKEN = "extra_token";
    public static final String ACTION_RELOAD_URL = "action_reloadurl";
    /**
     * Static, so shared by all instances; onResume loads it into whichever instance resumes and
     * resets it to null so it loads only once.
     */
    public static String pendingUrl = null;
    private final String LOG_TAG = LoginActivity.class.getSimpleName();
    String url = null;
    String from = "homePlayDetailUrl";
    private RelativeLayout noNetworkLayout;
    private JitvAppClass jitvAppClass;

    @Override
    public void initArgs(Bundle savedState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        url = ImageUtils.appendUniqueId(url);
        from = getIntent().getStringExtra("from");
        Logger.d("url is loginActivity = " + url);

        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        noNetworkLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            noNetworkLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
        final Button network_refresh = (Button) findViewById(R.id.network_refresh);
        network_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(LoginActivity.this)) {
                    webView.reload();
                    noNetworkLayout.setVisibility(View.GONE);
                } else {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initViews() {
        // register.html is checked first, so a URL naming both pages gets 登录/注册; any other URL
        // gets no title bar from this method.
        if (url.contains("register.html")) {
            onStateChanged(createTitleBar("登录/注册"));
        } else if (url.contains("personalDetail.html")) {
            onStateChanged(createTitleBar("个人资料"));
        }
    }

    @Override
    protected void onStop() {
        // Removes this activity from the ConnectionManager state listeners on every stop.
        ConnectionManager.getInstance().removeStateListener(LoginActivity.this);
        super.onStop();
    }

    @Override
    public void onWebViewReady(WebView view) {
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        //load the targeted URL
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppConfig.mContext);
        // As on the feedback screen, the stored token, or "" when none is stored, is appended as
        // userToken before loading.
        url = url + "&userToken=" + pref.getString("token", "");
        webView.loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(final WebView view, String url) {
        // Every link the page requests is rewritten through appendUniqueId and started in
        // NextUrlActivity with show false; true is returned in every case.
        url = ImageUtils.appendUniqueId(url);
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("show", false);
        ActivityUtils
                .startActivityWithBundle(LoginActivity.this, NextUrlActivity.class, bundle, false);
        return true;
    }

    @Override
    public void onPageProgress(WebView webview, int newProgress) {
    }

    @Override
    public void onTitleReceived(String title) {

    }

    @Override
    public void onSuccess(int typeCode, String response) {
        postLoadingVisible(false);
        if (typeCode == ApiUrls.typeCode1) {
            PlayListMessage playListMessages = new PlayListMessage();
            playListMessages.playFromJson(response);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A non-null pendingUrl replaces the current page and is cleared, so later resumes do not
        // load it again.
        if (pendingUrl != null) {
            webView.loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    @Override
    public void onFailure(int typeCode, c error, int statusCode) {
        postLoadingVisible(false);
        if (typeCode == ApiUrls.typeCode1) {
            Toast.makeText(this, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 处理来自JS的方法回调
     */
    @Override
    public Object handleEvent(String eventName, String msgStr) {
        // Both event names take the same path of broadcast then finish; any other name leaves the
        // activity open, and null is returned for every event.
        if ("loginSuccess".equals(eventName)) {
            sendReloadBroadcast();
            finish();
        } else if ("loginOutUser".equals(eventName)) {
            // 退出登陆
            sendReloadBroadcast();
            finish();
        }
        return null;
    }

    /**
     * 通知打开的页面(PlayDetailActivity的TokenReceiver)换用新token: the token the page stored
     * through postToken, "" after logging out.
     */
    private void sendReloadBroadcast() {
        // The token is read when the broadcast is sent, so it reflects what is stored at that
        // moment, or "" when nothing is stored.
        String token = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext)
                .getString("token", "");
        Intent intent = new Intent(ACTION_RELOAD_URL);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_TOKEN, token);
        sendBroadcast(intent);
    }

    private TitleBar createTitleBar(String title) {

        return new TitleBar.Builder(this)
                .withBackground(R.color.titlebar_bg)
                .withTitle(title)
                .build();
    }

    @Override
    public void onStateChanged(SocketConnection.ConnectionState state) {
        // Every connection state reaches the default branch and returns, so state changes have no
        // effect here.
        switch (state) {
            default:
                return;
        }
    }
}
