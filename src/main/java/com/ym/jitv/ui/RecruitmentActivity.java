/*
 * Shows a recruitment web page from the launching intent, with a 招贤纳士 title bar for
 * recruitment.html and WorkDetails.html addresses. initArgs stores the URL and builds the
 * JitvAppClass bridge. onWebViewReady registers the bridge, appends the saved user token and loads
 * the page. Every link tapped in the page opens a new instance of this same activity instead of
 * navigating in place. Events sent by the page through the bridge are ignored.
 */
package com.ym.jitv.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.a.d.message.PlayListMessage;

public class RecruitmentActivity extends BaseWebActivity implements
        JitvAppClass.JavascriptListener, HttpCallback {
    private final String LOG_TAG = RecruitmentActivity.class.getSimpleName();

    private RelativeLayout networkErrorView;
    private JitvAppClass javascriptBridge;

    /**
     * Page address: the intent's url with a unique id appended in initArgs, then the user token
     * added in onWebViewReady; initViews reads it, so initArgs must run first.
     */
    String url = null;
    String fromPage = "homePlayDetailUrl";
    private TextView editButton;
    private boolean deleteReady = true;
    private String title;

    @Override
    public void initArgs(Bundle savedInstanceState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        url = ImageUtils.appendUniqueId(url);
        fromPage = getIntent().getStringExtra("from");
        Logger.d("url is RecruitmentActivity = " + url);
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
                if (NetworkUtils.isNetworkConnected(RecruitmentActivity.this)) {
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
        // Any other address gets no title bar from here.
        if (url.contains("recruitment.html") || url.contains("WorkDetails.html")) {
            onStateChanged(createTitleBar("招贤纳士"));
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
        // Registered under the name JitvAppClass before loadUrl, so scripts on the first load can
        // reach it.
        webView.addJavascriptInterface(javascriptBridge, "JitvAppClass");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        String userToken = preferences.getString("token", "");
        // The saved token is joined with '&'. For example, ...?id=1 with token abc becomes
        // ...?id=1&userToken=abc.
        url += "&userToken=" + userToken;
        webView.loadUrl(url);
    }

    /**
     * Always returns true. Each link gets a unique id appended and opens in a new
     * RecruitmentActivity with show false. The new screen runs initArgs on that url, so
     * appendUniqueId is applied again there, and onWebViewReady adds the token.
     */
    @Override
    public boolean shouldOverrideUrl(WebView view, String imgUrl) {
        imgUrl = ImageUtils.appendUniqueId(imgUrl);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        bundle.putBoolean("show", false);
        ActivityUtils.startActivityWithBundle(this, RecruitmentActivity.class, bundle, false);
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
    public void onFailure(int requestCode, c e, int statusCode) {
        // Any failure clears the loading indicator; the toast appears only for typeCode1.
        postLoadingVisible(false);
        if (requestCode == ApiUrls.typeCode1) {
            Toast.makeText(this, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores every page event and returns null.
     */
    @Override
    public Object handleEvent(String handleName, String data) {

        return null;
    }

    /**
     * Builds a title bar with the shared background and the given title only.
     */
    private TitleBar createTitleBar(String titleName) {
        return new TitleBar.Builder(this)
                .withBackground(R.color.titlebar_bg)
                .withTitle(titleName)
                .build();
    }

}
