/*
 * Shows one programme's web page in a WebView and links it to native controls for a TV box.
 * parseIntentData reads the url and flags from the intent and picks live or on-demand (VOD) mode
 * and which play button or tip text to show. onWebViewReady then registers a reload receiver,
 * exposes the JitvAppClass bridge, loads the url and wires the toolbar. The page reports back
 * through handleEvent with action strings, and native clicks call page functions such as
 * postData() through javascript: urls. Box packets and connection states arrive through onMessage
 * and onStateChanged, and the collect state comes back in onSuccess, matched by request code.
 */
package com.ym.jitv.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.ValidTypeFilter;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Model.HttpParam.CollectParam;
import com.ym.jitv.Model.PlaySourceModel;
import com.ym.jitv.Model.User.PlaySource;
import com.ym.jitv.R;
import com.ym.jitv.View.SlideControlPanel;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.a.d.download.AppInstallEvent;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;
import com.ym.jitv.ui.Dialog.DialogSelectPlaySource;
import com.ym.jitv.ui.Dialog.FeedbackDialog;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.Receiver.TokenReceiver;
import com.ym.jitv.ui.capture.ScreenCaptureActivity;
import com.ym.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放视频的详情页面
 */
public class PlayDetailActivity extends NextUrlActivity implements JitvAppClass.JavascriptListener, MessageListener {
    private final String LOG_TAG = PlayDetailActivity.class.getSimpleName();
    /**
     * The two values playMode can take: live when the url contains the live channel marker, VOD
     * for any other non-null url; playMode stays 0 until a url is seen.
     */
    private final int playTypeVod = 1;
    private final int playTypeLive = 2;
    /**
     * Read from the "new" extra (default 0); the value 10086 triggers one automatic postData()
     * after the title arrives and makes finish open MainActivity.
     */
    private int launchSource;
    private final static int DEFAULT_REQUEST = 1;
    /**
     * Intent extra key; parseIntentData treats a missing extra as true.
     */
    public final static String SHOW_BIG_PLAY = "showBigPlay";
    private ImageView controlImage;
    private TextView playButton;
    private TextView collectView;
    private SlideControlPanel slideControlPanel;
    /**
     * Starts true and is only ever set to false, so the automatic postData() in onTitleReceived
     * runs at most once per activity instance, even across onNewIntent.
     */
    private boolean needPostData = true;
    private DialogSelectPlaySource selectSourceDialog;
    private JitvAppClass jitvAppClass;

    /**
     * Page url after ImageUtils.appendUniqueId; saved in onSaveInstanceState so a recreated
     * activity reloads the same address.
     */
    String baseUrl = null;
    String fromTag = "homePlayDetailUrl";
    boolean showFlag = false;
    /**
     * showBigPlay comes from the intent; bigPlayShown starts equal to it and the first "appPlay"
     * event sets it to true.
     */
    private boolean showBigPlay;
    private ImageView connBreakImage;
    private TextView playTipText;
    private String appId;
    private RelativeLayout networkErrorLayout;
    private Handler mHandler = new Handler();
    private ViewStub breakViewStub;
    private SearchControlPop popupMenu;
    private View popView;
    private LinearLayout controlLayout;
    private ImageView bigPlayButton;
    private int playMode;
    private boolean bigPlayShown;
    /**
     * These four start empty and are filled by the "videoInfo" event; the feedback button refuses
     * to open while any of them is still empty.
     */
    private String programId = "";
    private String playAppName = "";
    private String programName = "";
    private String playType = "";
    private boolean pendingFlag;
    /**
     * Created and registered once in onWebViewReady; the null check there stops onNewIntent from
     * registering a second one.
     */
    private TokenReceiver reloadReceiver;

    @Override
    public void initArgs(Bundle savedInstanceState) {
        // Must run before parseIntentData, which looks views up by id and would get null before
        // the layout exists.
        inflateStub(R.layout.activity_play_detail);
        parseIntentData();
        // The bridge gets this activity as its identify, login and JavaScript listener, so page
        // calls end up in handleEvent; it is exposed to the page later in onWebViewReady.
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setIdentifyResponse(this);
        jitvAppClass.setLoginResponse(this);
        jitvAppClass.setJavascriptListener(this);
        connBreakImage = (ImageView) findViewById(R.id.iv_conn_detail_break_ac);
        connBreakImage.setOnClickListener(this);
        // Registers for box packets and connection states; onDestroy removes the listener again.
        ConnectionManager.getInstance().addMessageListener((MessageListener) this);
        if (savedInstanceState != null) {
            // initWebView runs onWebViewReady right after initArgs, with the restored url.
            baseUrl = savedInstanceState.getString("baseUrl");
        }
        // One popup instance is reused by the capture, connection-icon and IDLE-state paths,
        // always anchored to popView.
        popupMenu = new SearchControlPop(this);
        popView = findViewById(R.id.view_show_pop_play_detail_ac);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("baseUrl", baseUrl);
    }

    @Override
    public void onTitleReceived(String title) {
        // The play button only becomes clickable once the page has reported a title.
        playButton.setOnClickListener(this);
        // After 700 ms, a launch with source 10086 in VOD mode posts the page data once, and only
        // then does the big play button get its click listener, so taps on it before that are
        // ignored.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launchSource == 10086 && needPostData) {
                    if(playMode==playTypeVod){
                       needPostData = false;
                        webView.loadUrl("javascript: postData()");
                    }
                }

                bigPlayButton.setOnClickListener(PlayDetailActivity.this);
            }
        }, 700);
    }

    /**
     * Reads every intent-driven setting; when the url extra is absent, mode, tip text, "show",
     * "from" and launch source all keep their previous values.
     */
    private void parseIntentData() {
        showBigPlay = getIntent().getBooleanExtra(SHOW_BIG_PLAY, true);
        bigPlayShown = showBigPlay;
        baseUrl = getIntent().getStringExtra("url");
        // Runs before the null check, so it also receives null when the intent has no "url" extra.
        baseUrl = ImageUtils.appendUniqueId(baseUrl);
        final ImageView liveControlView = (ImageView) findViewById(R.id.iv_live_white_detail_control_ac);
        final ImageView pingdaoControlView = (ImageView) findViewById(R.id.iv_pingdao_detail_control_ac);
        bigPlayButton = (ImageView) findViewById(R.id.iv_big_play_detail_control_ac);
        playTipText = (TextView) findViewById(R.id.play_text_tip);
        playTipText.setVisibility(View.GONE);
        if (baseUrl != null) {
            // Example: a url containing "selectchannel=zhibotai" gives live mode, hides the big
            // play button and shows the live and channel controls; any other url gives VOD with
            // the opposite visibility.
            if (baseUrl.contains("selectchannel=zhibotai")) {
                playMode = playTypeLive;
                bigPlayButton.setVisibility(View.GONE);

                liveControlView.setVisibility(View.VISIBLE);
                pingdaoControlView.setVisibility(View.VISIBLE);
            } else {
                playMode = playTypeVod;
                bigPlayButton.setVisibility(View.VISIBLE);
                liveControlView.setVisibility(View.GONE);
                pingdaoControlView.setVisibility(View.GONE);
            }
            // With the big button suppressed, the tip text takes its place and its wording depends
            // on the mode just chosen.
            if (!showBigPlay) {
                bigPlayButton.setVisibility(View.GONE);
                switch (playMode) {
                    case playTypeLive:
                        playTipText.setText("正在电视上播放...");
                        break;
                    case playTypeVod:
                        playTipText.setText("单击或滑动，控制电视播放");
                        break;
                    default:
                        playTipText.setText("");
                }
                playTipText.setVisibility(View.VISIBLE);
            } else {
                playTipText.setText("");
            }
            showFlag = getIntent().getBooleanExtra("show", false);
            fromTag = getIntent().getStringExtra("from");
            Logger.log("playDetail url is = " + baseUrl);
            // Stored globally as well, so other code reading AppConfig.detailPageUrl sees the page
            // currently shown.
            AppConfig.detailPageUrl = baseUrl;
            launchSource = getIntent().getIntExtra("new", 0);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntentData();
       onWebViewReady(webView);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onWebViewReady(WebView view) {

        if(reloadReceiver==null){
            // The receiver is given this WebView and listens for the "action_reloadurl" broadcast.
            reloadReceiver = new TokenReceiver(webView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_reloadurl");
            registerReceiver(reloadReceiver,filter);
        }

        slideControlPanel = (SlideControlPanel) findViewById(R.id.iv_play_detail_control_ac);
        RelativeLayout columnsView = (RelativeLayout) findViewById(R.id.rv_play_detail_columns_ac);
        ImageView backView = (ImageView) findViewById(R.id.iv_play_detail_break_ac);

        playButton = (TextView) findViewById(R.id.iv_play_detail_play_ac);
        TextView feedbackView = (TextView) findViewById(R.id.iv_feedback_play_detail_ac);
        TextView shareView = (TextView) findViewById(R.id.iv_play_detail_share_ac);
        TextView cutView = (TextView) findViewById(R.id.iv_play_detail_cut_ac);
        collectView = (TextView) findViewById(R.id.iv_play_detail_collect_ac);
        TextView popConrolView = (TextView) findViewById(R.id.iv_play_detail_popcontrol_ac);

        // The interface is added before loadUrl so the page's scripts can call JitvAppClass during
        // loading.
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        webView.loadUrl(baseUrl);

        // The dialog shares the WebView and starts with no sources; "windowReady" supplies them.
        selectSourceDialog = new DialogSelectPlaySource();
        selectSourceDialog.setWebView(webView);

        feedbackView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        cutView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        backView.setOnClickListener(this);
        popConrolView.setOnClickListener(this);

        slideControlPanel.setVisibility(View.VISIBLE);
        columnsView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
    }

    private void openControlActivity() {
        // Returns without doing anything unless BaseApplication reports a PlayDetailActivity as
        // its current activity, so packets arriving while another screen is on top do not open the
        // control screen.
        if(!(BaseApplication.getInstance().getActivity() instanceof PlayDetailActivity)){
            return;
        }
        Intent intent = new Intent(this, NewControlActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    private void setTopDrawable(TextView attr, int res) {
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to the minimum
        // size first or the icon would not be sized.
        Drawable drawable = getResources().getDrawable(res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        attr.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void finish() {
        // Launches with source 10086 open MainActivity before this screen closes; every finish
        // reports result code 2 to the caller.
        if (launchSource == 10086) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        setResult(2);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_feedback_play_detail_ac:
                FeedbackDialog feedbackDialog;
                // All four values come from "videoInfo"; if any is still empty the dialog is not
                // shown.
                if ("".equals(playType) || "".equals(programId) || "".equals(programName) || "".equals(playAppName)) {
                    Toast.makeText(this, "获取节目信息失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                feedbackDialog = new FeedbackDialog();
                Bundle feedbackBundle = new Bundle();
                // In VOD mode the selected source from the dialog overrides playAppName; if
                // several are selected the last one wins, and if none is, the "videoInfo" value
                // stays.
                if (playTypeVod == playMode) {
                    List<PlaySource> playSources = selectSourceDialog.getPlaySources();
                    for (int i = 0; i < playSources.size(); i++) {
                        PlaySource playSource = playSources.get(i);
                        if (playSource.isSelected()) {
                            playAppName = playSource.getAppName();
                        }
                    }
                }
                feedbackBundle.putString("programID", programId);
                feedbackBundle.putString("playType", playType);
                feedbackBundle.putString("playAppName", playAppName);
                feedbackBundle.putString("programName", programName);
                feedbackDialog.setArguments(feedbackBundle);
                feedbackDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.iv_play_detail_collect_ac:
                boolean isWifi = NetworkUtils.isWifiConnected(PlayDetailActivity.this);
                // Collecting needs Wi-Fi; with playMode still 0 neither page function is called.
                if (!isWifi) {
                    Toast.makeText(PlayDetailActivity.this, "您的wifi没有连接,请连接wifi", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playMode == playTypeVod) {
                    webView.loadUrl("javascript: addCollect()");
                } else if (playMode == playTypeLive) {
                    webView.loadUrl("javascript: toCollectChannelLive()");
                }
                break;
            case R.id.iv_play_detail_cut_ac:
                // Screen capture opens only when the current box has an ip and AppConfig reports
                // an open session; otherwise the connection popup is shown.
                if (!TextUtils.isEmpty(SearchDeviceManager.currentBox.getIp()) && AppConfig.isSessionOpen) {
                    Intent intent = new Intent(PlayDetailActivity.this, ScreenCaptureActivity.class);
                    startActivity(intent);
                } else {
                    popupMenu.showAt(popView, 0, 0, NetworkUtils.isWifiConnected(PlayDetailActivity.this));
                }
                break;
            case R.id.iv_play_detail_popcontrol_ac:
                // Notifications are turned off in AppConfig before the control screen opens.
                AppConfig.notifyEnabled = false;
                openControlActivity();
                break;
            case R.id.iv_play_detail_play_ac:
                // The text play button and the big play button both ask the page to post its data.
                webView.loadUrl("javascript: postData()");
                break;
            case R.id.iv_play_detail_break_ac:
                finish();
                break;
            case R.id.iv_conn_detail_break_ac:
                popupMenu.showAt(popView, 0, 0, NetworkUtils.isWifiConnected(this));
                break;
            case R.id.iv_big_play_detail_control_ac:
                webView.loadUrl("javascript: postData()");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled; it tells the page through returnSignTwo(), and other
        // results are ignored.
        if (requestCode == 3) {
            webView.loadUrl("javascript: returnSignTwo()");
        }
    }

    /**
     * 更新收藏状态
     */
    private void updateCollectState(boolean collected) {
        // Switches the collect button between its pressed and normal icon and colour.
        if (collected) {
            setTopDrawable(collectView, R.mipmap.play_detail_collect_press);
            collectView.setTextColor(getResources().getColor(R.color.bg_wifi));
        } else {
            setTopDrawable(collectView, R.mipmap.play_detail_collect_nopress);
            collectView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    @Override
    public void onSuccess(int requestCode, String responseString) {
        // Hides the loading indicator before any parsing, so it also goes away when the reply
        // cannot be parsed.
        postLoadingVisible(false);
        Log.i(LOG_TAG, "onSuccess: " + responseString);
        // The code is the hash of the collect-query endpoint string, the same value handleEvent
        // passes when sending the query; "ok" equal to 1 means collected, and a missing "ok" reads
        // as 0 and shows not collected.
        if (requestCode == "https://www.video-portal.example/jitvui/action/collect/selectCollect.action".hashCode()) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                boolean collected = jsonObject.optInt("ok") == 1;
                updateCollectState(collected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == ApiUrls.typeCode1) {
            // Play-list replies are parsed into a PlayListMessage; nothing further is done with
            // the result.
            PlayListMessage playListMessage = new PlayListMessage();
            playListMessage.playFromJson(responseString);
            if (playListMessage.getFirstEntry()!=null){
            }
        }
    }

    @Override
    public Object handleEvent(String action, String data) {
        if ("collect".equals(action)) {
            handleCollectResult(data);
        } else if ("clickVideoSource".equals(action)) {
            selectSourceDialog.show(getSupportFragmentManager(), "");
        } else if ("windowReady".equals(action)) {
            Log.e(LOG_TAG, "playSources" + data);
            // The first source is preselected so feedback and the source dialog have a default; an
            // empty list leaves nothing selected.
            PlaySourceModel playSourceModel = JsonUtils.fromJson(data,PlaySourceModel.class);
            List<PlaySource> sources = playSourceModel.getData();
            if (sources.size() > 0) {
                sources.get(0).setSelected(true);
            }
            selectSourceDialog.setPlaySources(sources);
        } else if ("setImgUrl".equals(action)) {
            // An empty or null url is ignored; otherwise the image goes onto the control panel and
            // the overlay view is shown.
            if (!TextUtils.isEmpty(data)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(data, slideControlPanel);
                        ((ImageView) findViewById(R.id.img_meng)).setVisibility(View.VISIBLE);

                    }
                });
            }

        } else if ("postImg".equals(action)) {
            Log.e(LOG_TAG, "postImg: " + data);
            try {
                JSONObject object = new JSONObject(data);
                final String channelImg = object.optString("bgImg");
                final String blurImg = object.optString("bgImg");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A one-element array lets the anonymous listener store the bitmap, since
                        // captured locals must be final.
                        final Bitmap[] loadedBitmap = new Bitmap[1];

                        ((ImageView) findViewById(R.id.img_meng)).setVisibility(View.VISIBLE);
                        ImageView channelIcon = (ImageView) findViewById(R.id.iv_pingdao_detail_control_ac);
                        // Background image is blurred before being shown on the control panel
                        ImageLoader.getInstance().displayImage(blurImg, slideControlPanel, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                loadedBitmap[0] = loadedImage;
                                Bitmap blur = net.qiujuer.genius.blur.b.c(loadedBitmap[0], 20, false);
                                // Once loading completes, the processed bitmap replaces the image
                                // displayImage put on the panel.
                                slideControlPanel.setImageBitmap(blur);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                        // The channel icon loads separately from the panel background.
                        ImageLoader.getInstance().displayImage(channelImg, channelIcon);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getLiveCollectState".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "1" means collected; any other value, including null, shows the uncollected
                    // state.
                    updateCollectState("1".equals(data));
                }
            });
        } else if ("isCollectLive".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reply codes: 1 uncollected, 2 uncollect failed, 3 collected; anything else
                    // is reported as a failed collect and leaves the icon as is.
                    if ("1".equals(data)) {
                        Toast.makeText(PlayDetailActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
                        updateCollectState(false);
                    } else if ("2".equals(data)) {
                        Toast.makeText(PlayDetailActivity.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
                    } else if ("3".equals(data)) {
                        Toast.makeText(PlayDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                        updateCollectState(true);
                    } else {
                        Toast.makeText(PlayDetailActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if ("appPlay".equals(action)) {
            // Example: opened with showBigPlay false, the first "appPlay" returns false and sets
            // the flag, and every later one returns true; opened with it true, every call returns
            // true.
            if (!bigPlayShown) {
                bigPlayShown = true;
                return false;
            } else {
                return true;
            }
        } else if ("videoInfo".equals(action)) {
            Log.d(LOG_TAG, "videoInfo: " + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getString throws when a key is missing, so fields before that key are already
                // updated and no collect query is sent.
                programId = jsonObject.getString("videoId");
                programName = jsonObject.getString("name");//节目名称
                playAppName = jsonObject.getString("videoSource");//播放源的appname
                playType = jsonObject.getString("type");
                AppConfig.playName = programName;
                Log.i(LOG_TAG, "videoId: " + programId);
                // The request code is the hash of the endpoint string so that onSuccess can
                // recognise this reply.
                requestWithBody("https://www.video-portal.example/jitvui/action/collect/selectCollect.action",
                        new CollectParam(PhoneInfo.deviceId, programId),
                        "https://www.video-portal.example/jitvui/action/collect/selectCollect.action".hashCode(),
                        this);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void handleCollectResult(String isCollect) {
        // The toast is shown straight away and the icon update is posted to the UI thread; any
        // value other than "0", "1" or "2" is ignored.
        if ("0".equals(isCollect)) {
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCollectState(false);
                }
            });
        } else if ("1".equals(isCollect)) {
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCollectState(true);
                }
            });
        } else if ("2".equals(isCollect)) {
            Toast.makeText(this, "收藏失败，请重新收藏", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        // The connection icon reflects AppConfig.isConnected each time the screen starts; this
        // method does not update it later.
        if (AppConfig.isConnected) {
            connBreakImage.setImageResource(R.mipmap.conn_state_success);
        } else {
            connBreakImage.setImageResource(R.mipmap.conn_state_error);
        }
        super.onStart();
        // Looked up and given a new listener on every start; the refresh button reloads the page
        // only when the network is up, otherwise it keeps the error layout visible.
        networkErrorLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(R.id.network_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(PlayDetailActivity.this)) {
                    webView.reload();
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the connection manager from calling into a destroyed
        // activity; the receiver is unregistered only if onWebViewReady created it.
        ConnectionManager.getInstance().removeMessageListener((MessageListener) this);
        if(reloadReceiver!=null){
            unregisterReceiver(reloadReceiver);
        }
        super.onDestroy();

    }

    @Override
    public void onStateChanged(SocketConnection.ConnectionState connectionState) {
        switch (connectionState) {
            case IDLE:
                // Only the IDLE state is handled, and the popup appears only when no box is
                // connected.
                if (!SearchDeviceManager.isBoxConnected()) {
                    popupMenu.showAt(popView, 0, 0, NetworkUtils.isWifiConnected(PlayDetailActivity.this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(BasePacket packet) {
        // Only app-install events are handled; other packet types are ignored.
        if (packet.getControlType() == PacketFactory.APP_INSTALL_EVENT) {
            playTipText.setVisibility(View.VISIBLE);
            // If the big button is showing, it is hidden with an animation and the mode-specific
            // tip text is set when the animation ends; otherwise the tip always reads as playing
            // on TV, whatever the mode.
            if (bigPlayButton.getVisibility() == View.VISIBLE) {
                bigPlayButton.setVisibility(View.GONE);
                Animation statusAnim = AnimationUtils.loadAnimation(this, R.anim.play_detail_play);
                bigPlayButton.startAnimation(statusAnim);
                statusAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        switch (playMode) {
                            case playTypeLive:
                                playTipText.setText("正在电视上播放...");
                                break;
                            case playTypeVod:
                                playTipText.setText("单击或滑动，控制电视播放");
                                break;
                            default:
                                playTipText.setText("");
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            } else {
                playTipText.setText("正在电视上播放...");
            }
            // The cast relies on packets with this control type being AppInstallEvent instances.
            AppInstallEvent event = (AppInstallEvent) packet;
            appId = event.getAppId();
            // The control screen opens only for an app id accepted by ValidTypeFilter while
            // LockScreenActivity is not alive, and openControlActivity adds its own foreground
            // check.
            if (ValidTypeFilter.isValidType(appId) && !LockScreenActivity.isAlive) {
                openControlActivity();
            }
        }
    }

}
