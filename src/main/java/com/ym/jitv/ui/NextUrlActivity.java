/*
 * Shows a web page in a WebView and decides, from substrings of each URL, whether to load it in
 * place or open a native screen. initArgs reads the url, show and from extras and builds the
 * JavaScript bridge; onWebViewReady exposes the bridge, appends the stored token and loads the
 * page. shouldOverrideUrl either starts another activity or records the URL in history and lets
 * the WebView load it, and back walks that history. The page can close the activity or return data
 * through handleEvent. Connection state from ConnectionManager, registered in onStart and removed
 * in onStop, opens the device search popup when the socket goes idle with no box connected.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.BaseWebActivity;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Http.callback.IdentifyCallback;
import com.ym.jitv.Http.callback.LoginCallback;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.util.DeviceIdUtil;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

/**
 * Also serves as the callback for bridge HTTP, identify and login results, as a title-bar click
 * filter, and as a socket state listener.
 */
public class NextUrlActivity extends BaseWebActivity implements View.OnClickListener,
        JitvAppClass.JavascriptListener, HttpCallback, IdentifyCallback, LoginCallback, ClickFilter, StateListener {

    private RelativeLayout networkNoAccessLayout;
    private String title;
    private JitvAppClass jitvAppClass;

    private final String LOG_TAG = NextUrlActivity.class.getSimpleName();
    /**
     * Rewritten twice before loading: appendUniqueId in initArgs, then the token in
     * onWebViewReady.
     */
    String currentUrl = null;
    /**
     * Overwritten in initArgs by the "from" extra, which is null when the sender omits it;
     * onPageProgress checks for null.
     */
    String fromTag = "homePlayDetailUrl";

    /**
     * REQUEST_PUBLISH is compared against the result code in onActivityResult; RESULT_COLUMNS is
     * the result sent back when the page calls columsReturn.
     */
    public static final int REQUEST_PUBLISH = 200;
    public static final int RESULT_COLUMNS = 2;

    private ViewStub popViewStub;

    private UserLogin userLogin;
    private boolean firstLoad2 = true;
    private View popView;
    private SearchControlPop popWindow;
    private TextView titleView3;
    boolean showFlag = false;

    @Override
    public void initArgs(Bundle savedInstanceState) {
        // Inflated before every view lookup in this method.
        inflateStub(R.layout.activity_web);
        popWindow = new SearchControlPop(this);

        currentUrl = getIntent().getStringExtra("url");
        // Only the unique id is added here; the token is added later, just before loading.
        currentUrl = ImageUtils.appendUniqueId(currentUrl);
        showFlag = getIntent().getBooleanExtra("show", false);
        fromTag = getIntent().getStringExtra("from");
        Logger.d("url is = " + currentUrl);
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setIdentifyResponse(this);
        jitvAppClass.setLoginResponse(this);
        jitvAppClass.setJavascriptListener(this);

        // Cached once at creation; onPageProgress reads its mobile field for the searchFriend
        // flow.
        userLogin = UserLoginCache.getInstance().getCurrentLogin();

        popView = findViewById(R.id.view_show_pop_next_url_ac);
        // The remote-control shortcut appears only for URLs containing "jitvfileserver" and opens
        // NewControlActivity with an upward slide animation.
        if(currentUrl.contains("jitvfileserver")){
            ImageView showCtrlView = (ImageView)findView(R.id.iv_show_ctrl_next_url_ac);
            showCtrlView.setVisibility(View.VISIBLE);
            showCtrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NextUrlActivity.this,NewControlActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        // Registered on every start and removed in onStop, so idle events open the popup only
        // while this screen is visible.
        ConnectionManager.getInstance().addStateListener(this);
        BaseApplication.getInstance().setActivity(this);
        super.onStart();
        // The offline layout is checked on every start; retry reloads the page only when a network
        // is available and otherwise keeps the layout shown.
        networkNoAccessLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            networkNoAccessLayout.setVisibility(View.GONE);
        } else {
            networkNoAccessLayout.setVisibility(View.VISIBLE);
        }
        Button btn_retry = (Button) findViewById(R.id.network_refresh);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(NextUrlActivity.this)) {
                    webView.reload();
                    networkNoAccessLayout.setVisibility(View.GONE);
                } else {
                    networkNoAccessLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        ConnectionManager.getInstance().removeStateListener(this);
        super.onStop();
    }

    @Override
    public void initViews() {
        // The title comes from the first matching substring; for example a URL containing
        // "information.html" sets the information title, while a URL matching none of these leaves
        // the title untouched.
        if (currentUrl.contains("Columns.html")) {
            setTitleText("");
        } else if (currentUrl.contains("action/img/")) {
            showTitleBarById(111);
        } else if (currentUrl.contains("ApplicationDetail.html")) {
            setTitleText("");
        } else if (currentUrl.contains("information.html")) {
            setTitleText("资讯");
        } else if (currentUrl.contains("BBS/bbs.html")) {
            setTitleText("论坛");
        } else if (currentUrl.contains("CircleFriends.html")) {
            setTitleText("朋友圈");
        } else if (currentUrl.contains("allchannel1.html")) {
            setTitleText("");
        } else if (currentUrl.contains("GameDetails.html")) {
            setTitleText("");
        } else if (currentUrl.contains("MoreTv.html")) {
            setTitleText("");
        } else if (currentUrl.contains("Reply.html")) {
            setTitleText("");
        } else if (currentUrl.contains("rankList2.html")) {
            setTitleText("");
        } else if (currentUrl.contains("rankList.html")) {
            setTitleText("");
        }
    }

    private TitleBar createTitleBar(String title) {
        return new TitleBar.Builder(this)
                .withBackground(R.color.titlebar_bg)
                .withTitle(title)
                .build();
    }

    @Override
    public View createTitleView() {
        return null;
    }

    //回调至稍后加载webView
    @Override
    public void onWebViewReady(WebView webview) {
        // Page scripts reach the bridge under the name JitvAppClass; their calls arrive in
        // handleEvent.
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        SharedPreferences spPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // The token comes from default shared preferences, or an empty string when absent, and is
        // joined with "&", so the URL must already carry a query; for example "a.html?x=1" becomes
        // "a.html?x=1&userToken=abc".
        currentUrl = currentUrl + "&userToken=" +spPreferences.getString("token", "") ;
        webView.loadUrl(currentUrl);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        url = ImageUtils.appendUniqueId(url);
        Logger.e("加载网址=>" + url);
        if(url.contains("nextPage=1")){
            Intent intent = new Intent();
            intent.putExtra("url", url);
            // Live-channel links open PlayDetailActivity with show false and from set; all other
            // nextPage links open MovieDetailActivity with only the URL.
            if(url.contains("selectchannel=zhibotai")){//直播台
            	intent.putExtra("show", false);
            	intent.putExtra("from", "homePlayDetailUrl");
                intent.setClass(NextUrlActivity.this, PlayDetailActivity.class);
            }else{
                intent.setClass(NextUrlActivity.this, MovieDetailActivity.class);
            }
            startActivity(intent);
        }else if (url.contains("allchannel1.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", true);
            bundle.putString("from", "homePlayDetailUrl");
            Intent intent = new Intent();
            intent.setClass(NextUrlActivity.this, NextUrlActivity.class);
            intent.putExtras(bundle);
            // Opened with request code 3 and a left-slide animation; results are handled in
            // onActivityResult.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (url.contains("Reply.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            // Reply, game and application detail pages each open a new instance of this activity
            // with show false and no from extra.
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else {
            addHistory(url);
            return false;
        }
        return true;
    }

    @Override
    public void onPageProgress(WebView view, int progress) {
        // Once loading reaches 100 on the searchFriend flow with a known mobile number, the page
        // gets a JSON object with the device id and that number through setLocalHostUserIdTwo.
        if (progress >= 100) {
            if (fromTag != null && fromTag.equals("searchFriend") && !TextUtils.isEmpty(userLogin.mobile)) {
                StringBuilder sb = new StringBuilder();
                sb.append("{").append("\"id\":").append("\"").append(DeviceIdUtil.getDeviceId(this)).append("\",")
                        .append("\"userId\":").append("\"").append(userLogin.mobile).append("\"}");
                final String str = sb.toString();
                webView.loadUrl("javascript:setLocalHostUserIdTwo(" + str + ")");
            }
        }
    }

    @Override
    public void onTitleReceived(String title) {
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
    public void onSuccess(int typeCode, String responseString) {
        // The loading indicator is hidden for every response; only typeCode1 responses are parsed
        // as a playlist message.
        postLoadingVisible(false);
        if (typeCode == ApiUrls.typeCode1) {
            new PlayListMessage().playFromJson(responseString);
        }
    }

    @Override
    public void onFailure(int typeCode, com.litesuits.a.d.c error, int responseCode) {
        postLoadingVisible(false);
        // Failures of other request types are silent apart from hiding the loading indicator.
        if (typeCode == ApiUrls.typeCode1) {
            Toast.makeText(this, "请求服务器数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIdentifyResult(final String userId) {
        Logger.e(userId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userId is inserted as-is as the JavaScript argument, so it must already be a
                // valid expression such as a quoted string or object literal.
                webView.loadUrl("javascript:setLocalHostUserIdTwo(" + userId + ")");
            }
        });
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * If history has no previous URL, the activity closes. If both the previous and the current
     * URL are live.html pages, it also closes instead of stepping back. Otherwise the previous URL
     * is loaded and the current one is removed from history.
     */
    protected void back() {
        String url = getPreviousUrl();
        String nowUrl = getCurrentUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/page/tv/live.html") && nowUrl.contains("/page/tv/live.html")) {//和直播台连在一起的url打开
                super.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                finish();
            } else {
                webView.loadUrl(url);
                removeHistory(nowUrl);
            }
        } else {
            super.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History is cleared after the base class has torn down.
        clearHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on the result code: a result equal to REQUEST_PUBLISH (200) shows a
        // success snackbar, reloads the page and records currentUrl in history again.
        switch (resultCode) {
            case REQUEST_PUBLISH:
                ActivityUtils.showSnackbar(this, "发表成功！");
                webView.reload();
                addHistory(currentUrl);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginUrl(final String url) {
        // Posted to the main looper because WebView calls must run there and this callback can
        // arrive from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Object handleEvent(String methodName, String paramsJson) {
        // "columsReturn" sends paramsJson back as RESULT_COLUMNS and closes; "commonBreak" closes
        // only when its parameter is "-1"; "changeHead" stores paramsJson in
        // LoginActivity.pendingUrl and closes. Other method names do nothing, and the method
        // always returns null.
        if ("columsReturn".equals(methodName)) {
            Intent intent = new Intent();
            intent.putExtra("colums_data", paramsJson);
            setResult(RESULT_COLUMNS, intent);
            finish();
        } else if ("commonBreak".equals(methodName) && "-1".equals(paramsJson)) {
            finish();
        } else if ("changeHead".equals(methodName)) {
            LoginActivity.pendingUrl = paramsJson;
            finish();
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e(LOG_TAG, "dispatchKeyEvent: " + event.toString());
        // Only the press of Enter is intercepted: the soft keyboard is hidden and the page's
        // toSearch() runs. The event is consumed, so the WebView never receives that Enter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            webView.loadUrl("javascript:toSearch()");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //连接管理的回调
    @Override
    public void onStateChanged(SocketConnection.ConnectionState state) {
        switch (state) {
            // An idle socket with no connected box opens the device popup anchored at popView;
            // other states are ignored.
            case IDLE://显示连接界面
                if (!SearchDeviceManager.isBoxConnected()) {
                    popWindow.showAt(popView, 0, 0, NetworkUtils.isWifiConnected(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean allowClick(int id) {
        // Id 100 opens the device popup; since true is returned for every id, no click is ever
        // blocked.
        switch (id){
            case 100:
                popWindow.showAt(popView, 0, 0, NetworkUtils.isWifiConnected(NextUrlActivity.this));
                break;
            default:
                break;
        }
        return true;
    }
}
