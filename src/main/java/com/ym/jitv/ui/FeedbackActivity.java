/*
 * Shows a web page named by the "url" intent extra in a web view and exposes a JitvAppClass bridge
 * to the page's JavaScript under the name "JitvAppClass". initArgs reads the extras and builds the
 * bridge. onWebViewReady attaches the bridge and loads the URL with the stored token appended.
 * onStart wires the no-network panel and its refresh button. HTTP results from the bridge arrive
 * in onSuccess and onFailure, which hide the loading indicator; for ApiUrls.typeCode1 a success is
 * parsed into a PlayListMessage and a failure is reported with a toast.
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
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.View.titlebar.TitleBar;

public class FeedbackActivity extends BaseWebActivity implements JitvAppClass.JavascriptListener,
        HttpCallback {
    private final String LOG_TAG = FeedbackActivity.class.getSimpleName();
    String url = null;
    /**
     * The default "homePlayDetailUrl" only lasts until initArgs, which overwrites it with the
     * "from" extra; that is null when the caller sent no such extra.
     */
    String from = "homePlayDetailUrl";
    private RelativeLayout noNetworkLayout;
    private TextView titleView2;
    private String title;
    private boolean showFlag = true;
    private JitvAppClass jitvAppClass;

    @Override
    public void initArgs(Bundle savedState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        // url is rewritten through ImageUtils.appendUniqueId here, so initViews and onWebViewReady
        // both work on the rewritten value.
        url = ImageUtils.appendUniqueId(url);
        from = getIntent().getStringExtra("from");
        Logger.d("url is FeedbackActivity = " + url);

        // The activity is passed to the constructor and also registered as the JavascriptListener,
        // whose callback is handleEvent below.
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The panel is looked up and shown or hidden on every onStart, so coming back to the
        // screen reflects the current connection state.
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
                // Refresh reloads the web view and hides the panel only when connected; otherwise
                // the panel stays visible and nothing reloads.
                if (NetworkUtils.isNetworkConnected(FeedbackActivity.this)) {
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
        // Only a URL containing "feedback.html" gets the 意见反馈 title bar; any other URL gets no
        // title bar from this method.
        if (url.contains("feedback.html")) {
            onStateChanged(createTitleBar("意见反馈"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWebViewReady(WebView view) {
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        //load the targeted URL
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(AppConfig.mContext);
        // The value stored under "token" in default shared preferences is appended as userToken,
        // or "" when none is stored; url keeps the appended form afterwards.
        url = url + "&userToken=" + pref.getString("token", "");
        webView.loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(final WebView view, final String url) {
        // Returns true for every URL and opens nothing, whatever link the page requests.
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
        // The loading indicator is hidden for every type code, before the type is checked.
        postLoadingVisible(false);
        if (typeCode == ApiUrls.typeCode1) {
            PlayListMessage playListMessages = new PlayListMessage();
            playListMessages.playFromJson(response);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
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
    public Object handleEvent(String eventName, String msg) {

        // Every event name from the page is ignored, and null is returned to the caller.
        return null;
    }

    private TitleBar createTitleBar(String title) {

        return new TitleBar.Builder(this)
                .withBackground(R.color.titlebar_bg)
                .withTitle(title)
                .build();
    }
}
