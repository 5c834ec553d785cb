/*
 * Shows a program's detail page in a WebView loaded from the intent's "url" extra, and lets the
 * page call into the app through a JitvAppClass bridge whose events arrive in handleEvent. A
 * "videoInfo" event decodes the program's details into a share dialog that a later "share" event
 * shows, and "navGoBack" closes the screen. From initData until onDestroy the activity also
 * listens to ConnectionManager: install packets open the control screen or offer to install a
 * player, and an idle connection with no box connected brings up the device search popup.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.ValidTypeFilter;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.UrlCodec;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.MovieInfo;
import com.ym.jitv.Model.PlayListServer;
import com.ym.jitv.R;
import com.ym.jitv.View.ProgressWebView;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.a.d.download.AppInstallEvent;
import com.ym.jitv.a.d.download.AppNameMessage;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.ui.Dialog.IsInstallPlayDialog;
import com.ym.jitv.ui.Dialog.ShareSelectDialog;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.base.BaseWebActivity;
import com.ym.util.Base64Util;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

public class MovieDetailActivity extends BaseWebActivity implements
        JitvAppClass.JavascriptListener, HttpCallback, StateListener, MessageListener {

    private final String LOG_TAG = "MovieDetailActivity";
    /**
     * Result code set in finish, so the activity that started this screen can tell it was closed.
     */
    public static final int RESULT_CLOSE = 2;
    /**
     * Detail page URL after ImageUtils.appendUniqueId; onRetry, onNetworkRestored and onNewIntent
     * load it again.
     */
    private String mBaseUrl;
    /**
     * Built from the page's "videoInfo" event and null until then, so a "share" event that comes
     * first does nothing.
     */
    private ShareSelectDialog shareDialog;
    /**
     * Created along with the activity on the main thread, so work posted to it runs on the main
     * looper.
     */
    private Handler mHandler=new Handler();
    private IsInstallPlayDialog installPlayerDialog;
    /**
     * The intent's "new" extra, 0 when absent; 10086 makes a videoInfo event call the page's
     * postData() and makes finish open MainActivity.
     */
    private int playSource;
    private SearchControlPop devicePopup;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the new program's intent
        // rather than the first one.
        setIntent(intent);
        reload();
        // 打开新的节目页
        if (webView != null && mBaseUrl != null && NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_re_play_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra("url");
        mBaseUrl = ImageUtils.appendUniqueId(mBaseUrl);
        playSource = intent.getIntExtra("new", 0);

        if (mBaseUrl == null) {
            Log.e(LOG_TAG, "this playUrl is Null !");
        } else {
            Logger.print("RePlayDetail url is = " + mBaseUrl);
            // Stored in AppConfig as the current detail page URL.
            AppConfig.detailPageUrl = mBaseUrl;
            devicePopup = new SearchControlPop(this);
        }
    }

    @Override
    protected void setupLayout() {
        findView(R.id.iv_show_ctrl_movie_detail_ac).setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_re_play_detail_ac);
    }

    @Override
    protected void onWebViewReady(ProgressWebView view) {
        // The bridge gets this activity as both context and listener, so page calls made through
        // the script name "JitvAppClass" land in handleEvent.
        JitvAppClass jac = new JitvAppClass(this, this);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        webView.addJavascriptInterface(jac, "JitvAppClass");

        // Loads only when a network is connected; otherwise loading is left to onNetworkRestored
        // or onRetry.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initData() {
        ConnectionManager.getInstance().addMessageListener((MessageListener) this);
        ConnectionManager.getInstance().addStateListener((StateListener) this);
    }

    @Override protected View createTitleBarView() {
        return null;
    }
    @Override protected void refresh() {
    }

    @Override protected void onClick(View v, int id) {
        if (id == R.id.iv_show_ctrl_movie_detail_ac) {
            openNewControl();
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        boolean result = false;
        String reUrl = ImageUtils.appendUniqueId(url);
        // Links with "parentPage=detailPag" open in a separate ComWebActivity titled "简介".
        // Returning true keeps this WebView where it is, and any other URL returns false so the
        // WebView loads it itself.
        if (reUrl.contains("parentPage=detailPag")) {
            Logger.i(LOG_TAG, "Override url : " + reUrl);

            Intent intent = new Intent(MovieDetailActivity.this,
                    ComWebActivity.class);
            intent.putExtra("extra_url", reUrl);
            intent.putExtra("extra_title_name","简介");
            startActivity(intent);
            result = true;
        }
        return result;
    }

    @Override
    protected void onWebProgress(WebView view, int progress) {

    }

    @Override
    protected void onPageProgress(WebView view, int progress) {
        Logger.d(LOG_TAG, "url: " + view.getUrl());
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
    public Object handleEvent(String methodName, String jsonStr) {
        if ("videoInfo".equals(methodName)) {
            // JavaScript interface methods run on a WebView background thread, so the postData()
            // call is sent through runOnUiThread.
            if (playSource == 10086) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: postData()");
                    }
                });
            }
            String infoJsonStr = null;
            // The payload is Base64 whose bytes are URL-encoded UTF-8 JSON. A decoding error is
            // printed and leaves infoJsonStr null, so no share dialog is built.
            try {
            byte[] temp = Base64Util.decode(jsonStr);
            infoJsonStr = new String(temp);
                infoJsonStr = UrlCodec.decodeUtf8(infoJsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(infoJsonStr)) {
                MovieInfo info = JsonUtils.fromJson(infoJsonStr,
                        MovieInfo.class);
                // The name also goes into AppConfig.playName, which onSuccess can later overwrite
                // from a play list.
                AppConfig.playName = info.getName();
                shareDialog = ShareSelectDialog.newInstance(AppConfig.playName,
                        info.getInfo(), mBaseUrl, info.getImgUrl());

            }

        } else if ("showLoadProgress".equals(methodName)) {
            showLoading(true);
        } else if ("navGoBack".equals(methodName)) {
            // finish is posted to mHandler so it runs on the main thread rather than the bridge
            // thread.
            mHandler.post(new Runnable() {
                @Override public void run() {
                    finish();
                }
            });
        } else if ("share".equals(methodName)) {
            if (shareDialog != null) {
                shareDialog.show(getSupportFragmentManager(), "");
            }
        }
        // Every event returns null, so the page never gets a value back.
        return null;

    }

    @Override
    public void onMessage(BasePacket packet) {
        if (packet.getControlType() == PacketFactory.APP_INSTALL_EVENT) {
            AppInstallEvent event = (AppInstallEvent) packet;
            // An install event whose app id ValidTypeFilter accepts opens the control screen,
            // unless the lock screen is alive.
            if (ValidTypeFilter.isValidType(event.getAppId())) {
                if (!LockScreenActivity.isAlive) {
                    openNewControl();
                }
            }
        } else if (packet.getControlType() == PacketFactory.APP_NAME) {
            final AppNameMessage message = (AppNameMessage) packet;
            String name = message.getAppName();
            String tips = String.format(
                    getString(R.string.install_player), name);
            // One dialog is kept per app name: the same name reuses it and a different name
            // replaces it. Either way, the callback is reset to the latest message.
            if (installPlayerDialog == null
                    || !installPlayerDialog.getName().equals(name)) {
                installPlayerDialog = IsInstallPlayDialog.newInstance(tips,
                        "您选择了新的视频源，安装后即可播放", "取消", "现在安装");
                installPlayerDialog.setName(name);
            }
            installPlayerDialog.setCallback(message);
            // isAdded stops a second show. showNow commits at once, so a second APP_NAME packet
            // with the same name finds the dialog added and only swaps its callback.
            synchronized(installPlayerDialog) {
                if (!installPlayerDialog.isAdded()) {
                    installPlayerDialog.showNow(getSupportFragmentManager(), name);
                }
            }


        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        Log.i("devTest", "result: " + result);
        showLoading(false);
        Logger.i(LOG_TAG, result);

        // For the play list request, the first entry's name becomes AppConfig.playName; with no
        // entry it stays unchanged.
        if (requestCode == ApiUrls.typeCode1) {
            PlayListMessage playListMessage = new PlayListMessage();
            playListMessage.playFromJson(result);

            PlayListServer.PlayListEntity playListEntry = playListMessage.getFirstEntry();
            if (playListEntry != null) {
                AppConfig.playName = playListEntry.playName;
            }
        }
    }

    @Override
    public void  onFailure(int requestCode, com.litesuits.a.d.c error, int code) {
        Log.i("devTest", "fail code: " + code);
        showLoading(false);
        Logger.i(LOG_TAG, "fail " + code);
        // The loading indicator is hidden for every failure, but only the play list request shows
        // a toast.
        if (requestCode == ApiUrls.typeCode1) {
            Toast.makeText(this, "请求服务器播放数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        if (playSource == 10086) {
            // Started before finishing, so leaving this screen lands on MainActivity when the
            // "new" extra was 10086.
            startActivity(new Intent(this, MainActivity.class));
        }
        setResult(RESULT_CLOSE);
        super.finish();
    }

    private void openNewControl() {
        // Opens the control screen only when BaseApplication reports a MovieDetailActivity as its
        // current activity. This keeps a packet that arrives while another screen is in front from
        // pushing the control page over it.
        if (BaseApplication.getInstance().getActivity() instanceof MovieDetailActivity) {
            startActivity(new Intent(this, NewControlActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners added in initData, so ConnectionManager stops calling into the
        // destroyed activity.
        ConnectionManager.getInstance().removeMessageListener(this);
        ConnectionManager.getInstance().removeStateListener((StateListener) this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(SocketConnection.ConnectionState state) {
        // Only IDLE is handled. When no box is connected, the search popup opens at the title bar
        // and is told whether Wi-Fi is up; other states are ignored.
        switch (state) {
            case IDLE:
                if (!SearchDeviceManager.isBoxConnected()) {
                    devicePopup.showAt(titleBarStub, 0, 0, NetworkUtils.isWifiConnected(this));
                }
                break;
        }
    }
}
