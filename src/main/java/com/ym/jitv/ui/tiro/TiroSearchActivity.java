/*
 * Runs a first-use search for TV boxes on the local network and opens a success screen once one is
 * connected. initData registers this activity with SearchDeviceManager and Notifier, then takes
 * one of three paths: it fetches the box list over HTTP when BoxInfoManager holds none, schedules
 * a search when no device is known, or shows the known devices. Search results come back through
 * onDeviceFound and onSearchTimeout, which update the list, the spinner and the start button,
 * while refreshBoxStatus connects through TvConnector when exactly one device exists. A connected
 * event from Notifier opens TiroConnSuccessActivity at most once. onBackPressed clears the shared
 * connection flags, and onDestroy unregisters both listeners and stops the search.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.litesuits.a.d.c;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.Common.base.ResultRecorder;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ToastUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.Model.PhonePlayInfo;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.ActiveConnection;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.adapter.DeviceAdapter;
import com.ym.jitv.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TiroSearchActivity extends BaseActivity implements DataListener,
        SearchDeviceManager.SearchListener,HttpCallback{
    private TextView ignoreText;
    private ImageView searchIcon, waveImage;
    private SearchDeviceManager connectManager;
    private Animation searchAnimation;
    private RecyclerView deviceList;
    private DeviceAdapter deviceAdapter;
    /**
     * canStartSearch gates the start button and is false while a search or box-list request is
     * running; boxListLoaded marks the first successful box-list response.
     */
    private boolean canStartSearch, boxListLoaded;
    private RelativeLayout searchingLayout,noDeviceLayout;
    private TextView searchStateText,topWifiNameText,promptText1,promptText2, wifiNameText, guideText, startSearchText;
    /**
     * State codes for updateStateView: 0 shows the searching layout with the no-device text, 1
     * changes nothing, and any other value shows the device list.
     */
    private final int noDeviceState = 0;
    private final int singleDeviceState = 1;
    private final int multiDeviceState = 2;
    /**
     * Holds the delayed first search posted in initData; onDestroy removes all its callbacks so
     * that search cannot run after the activity is gone.
     */
    private Handler mHandler = new Handler();

    /**
     * Starts empty for the adapter and is replaced by the manager's list on every
     * refreshDeviceList call.
     */
    private List<DeviceInfo> deviceInfos = new ArrayList<>();
    private int maxSearchCount = 10;
    private boolean isAlive = true;
    /**
     * Set when TiroConnSuccessActivity has been started, so later "connected" events start no
     * second one.
     */
    private boolean successStarted;

    /**
     * Read from the "test" extra and passed on to TiroConnSuccessActivity only when it is
     * non-null.
     */
    private PhonePlayInfo playInfo;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tiro_search;
    }

    @Override
    protected void handleIntent(Intent intent) {
        playInfo = (PhonePlayInfo) intent.getSerializableExtra("test");
    }

    @Override
    protected void initView() {
        waveImage = (ImageView) findView(R.id.iv_bolang_tiro_search_ac);
        searchIcon = (ImageView) findView(R.id.iv_start_search_tiro_search_ac);
        startSearchText = (TextView) findView(R.id.tv_start_search_tiro_search_ac);
        ignoreText = (TextView) findView(R.id.tv_ignore_tiro_search_ac);
        searchStateText = (TextView) findView(R.id.tv_search_state_tiro_search_ac);
        topWifiNameText = (TextView) findView(R.id.tv_top_wifi_name_tiro_search_ac);
        promptText1 = (TextView) findView(R.id.tv_prompt_tiro_search_ac1);
        promptText2 = (TextView) findView(R.id.tv_prompt_tiro_search_ac2);
        wifiNameText = (TextView) findView(R.id.tv_wifi_name_tiro_search_ac);
        guideText = (TextView) findView(R.id.tv_guide_tiro_search_ac);
        guideText.setOnClickListener(this);
        searchingLayout = (RelativeLayout) findView(R.id.rl_searching_tiro_search_ac);
        // Final because the list's touch listener captures it to hide the info panel.
        final LinearLayout infoLayout = (LinearLayout) findView(R.id.ll_info_tiro_search_ac);

        startSearchText.setOnClickListener(this);
        noDeviceLayout = (RelativeLayout) findView(R.id.rl_no_dev_search_dev_ac);
        initDeviceList(infoLayout);
    }
private void initDeviceList(final LinearLayout infoLayout){
    deviceList = (RecyclerView) findView(R.id.rv_search_tiro_search_ac);
    deviceList.setLayoutManager(new LinearLayoutManager(this));

    deviceAdapter = new DeviceAdapter(deviceInfos);
    deviceList.setAdapter(deviceAdapter);
    // The first drag on the list hides the info panel; returning false leaves the event to the
    // RecyclerView, so scrolling still works.
    deviceList.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                infoLayout.setVisibility(View.GONE);
            }
            return false;
        }
    });
}
    @Override
    protected View createTitleBarView() {
        return null;
    }

    private void updateStateView(int state) {
        if (state == noDeviceState) {
            deviceList.setVisibility(View.GONE);
            searchingLayout.setVisibility(View.VISIBLE);
			promptText1.setText("1.检查电视是否已经开机并且和手机在同一WIFI下");
            // 搜索完成,未找到设备
            searchStateText.setText("搜索完成，未找到设备");
        } else if (state == singleDeviceState) {

        } else {
            deviceList.setVisibility(View.VISIBLE);
            searchingLayout.setVisibility(View.GONE);
            // 更新列表
            refreshDeviceList();
        }
    }
    @Override
    protected void initData() {

        // The manager is a shared singleton, so onDestroy clears its listener to stop callbacks
        // into a finished activity.
        connectManager = SearchDeviceManager.getInstance(this);
        connectManager.setListener(this);
        Notifier.getInstance().registerObserver(this);

        searchAnimation = AnimationUtils.loadAnimation(this, R.anim.tiro_search);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        searchAnimation.setInterpolator(linearInterpolator);
        // In cast mode with the cache enabled, the cache is switched off and record 102 is saved,
        // so this runs at most once while the flag stays false.
        if (AppConfig.isCastMode && AppConfig.cacheEnabled) {
            AppConfig.cacheEnabled = false;
            ResultRecorder.saveDoingRecord(this, 102);
        }
        setStartButtonState(true);
        ignoreText.setText("跳过");
        ignoreText.setOnClickListener(this);

        // Runs before the branch below, so with no devices the no-device state is shown first, and
        // with exactly one device a connection starts at once.
        refreshBoxStatus();
        if (BoxInfoManager.getBoxCount() <= 0) {
            // No box info yet: the list is requested, and onSuccess starts the first search when
            // it arrives.
            HttpHelper.request(liteHttp, "https://api.boxlist.example/jitvui/action/mobile/box/list.action", ApiUrls.typeCode0, this);
        } else if (connectManager.getDeviceCount() <= 0) {
            noDeviceLayout.setVisibility(View.VISIBLE);
            //启动搜索
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startSearch(false);
                }
            }, 500);
        } else {
            noDeviceLayout.setVisibility(View.GONE);
            ToastUtils.resetCode(TiroSearchActivity.this, SoundPlayer.SOUND_PLEASE_CONNECT);
            // 2 equals multiDeviceState, so the found devices are listed.
            updateStateView(2);
        }
    }

    private void refreshBoxStatus() {
        if (connectManager.getDeviceCount() == 0) {
            updateStateView(0);
            waveImage.setVisibility(View.GONE);
        } else if (connectManager.getDeviceCount() == 1) {
            DeviceInfo device = connectManager.getFirstDevice();
            SearchDeviceManager.currentBox = device;
            String boxIp = device.getIp();
            TvConnector.firstBeat = true;
            ApiUrls.cachedBaseUrl = "http://" + boxIp + ":37248";
            TvConnector.getInstance().connectBox(boxIp, device.getBoxId());
            waveImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.tv_ignore_tiro_search_ac:
                // Clearing the task removes this screen and everything under it, so MainActivity
                // becomes the task's only activity.
                startActivity(new Intent(TiroSearchActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            case R.id.tv_start_search_tiro_search_ac:   // 启动搜索
                // While a search or request is running, canStartSearch is false and taps do
                // nothing.
                if (canStartSearch) {
                    setStartButtonState(false);
                    if (BoxInfoManager.getBoxCount() <= 0) {
                        HttpHelper.request(liteHttp, "https://api.boxlist.example/jitvui/action/mobile/box/list.action", ApiUrls.typeCode0, this);
                    } else {
                        // true plays the searching sound, unlike the automatic search started from
                        // initData.
                        startSearch(true);
                    }
                }
                break;
            case R.id.tv_guide_tiro_search_ac:
                startActivity(new Intent(this, TiroConnGuideActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int type, String response) {
        if (type == ApiUrls.typeCode0) {
            // The response is parsed as BoxListServer; each entry is added to BoxRegistry and
            // copied into a BoxInfo keyed by its id in BoxInfoManager.
            BoxListServer b = new Gson().fromJson(response, BoxListServer.class);
            Logger.e("已获取盒子列表：" + b.toString());
            if (b.list != null) {
                for (int i = 0; i < b.list.size(); i++) {
                    BoxRegistry.registerBox(b.list.get(i));
                    com.ym.jitv.Common.device.BoxInfo mInfo = new com.ym.jitv.Common.device.BoxInfo();
                    mInfo.setBoxId(b.list.get(i).id);
                    mInfo.setBoxName(b.list.get(i).name);
                    mInfo.setCanPush(b.list.get(i).canPush);
                    mInfo.setPort(b.list.get(i).port);
                    BoxInfoManager.setBoxInfo(b.list.get(i).id, mInfo);
                }
                // Only the first successful load starts a search on its own; later responses
                // register boxes and enable the start button again.
                if (!boxListLoaded) {
                    boxListLoaded = true;
                    startSearch(false);
                } else {
                    setStartButtonState(true);
                }
            } else {
                // A response without a list only re-enables the button and shows a message.
                setStartButtonState(true);
                ActivityUtils.showSnackbar(this, "没有电视/盒子信息");
            }
        }
    }

    @Override
    public void onFailure(int type, c error, int errorCode) {
        // Any failure re-enables the button so the user can tap it to retry; no message is shown.
        setStartButtonState(true);
    }

    // 设置检测按钮的状态
    private void setStartButtonState(boolean enable) {
        // canStartSearch and the button background always change together, so the look matches
        // whether a tap is accepted.
        canStartSearch = enable;
        if (enable) {
            startSearchText.setBackgroundResource(R.mipmap.tiro_search_dev_start);
        } else {
            startSearchText.setBackgroundResource(R.mipmap.tiro_search_dev_searching);
        }
    }

    /**
     * Disables the button, starts the spinner and shows the devices already known; the button
     * comes back only in onSearchTimeout.
     */
    private void startSearch(boolean bySpeak) {
        setStartButtonState(false);
        if (bySpeak) {
            ToastUtils.resetCode(this, SoundPlayer.SOUND_SEARCHING);
        }

        startSpinAnimation();

        // 正在搜索电视
        searchStateText.setText("正在搜索电视（盒子）...");
        connectManager.startSearch();
        refreshDeviceList();
    }

    // Button旋转
    private void startSpinAnimation() {
        // Paired with stopSpinAnimation, which hides the icon and clears the animation.
        searchIcon.startAnimation(searchAnimation);
        searchIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDeviceFound() {
        // Each found device hides the empty layout and re-reads the full device list.
        if (noDeviceLayout.getVisibility() == View.VISIBLE) {
            noDeviceLayout.setVisibility(View.GONE);
        }
        updateStateView(multiDeviceState);
    }

    @Override
    public void onSearchTimeout() {
        // The voice prompt plays only when at least one device was found; refreshBoxStatus runs
        // last, so exactly one device is connected right after the search ends.
        if (connectManager.getDeviceCount() == 0) {
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.resetCode(TiroSearchActivity.this, SoundPlayer.SOUND_PLEASE_CONNECT);
            noDeviceLayout.setVisibility(View.GONE);
        }
        stopSpinAnimation();
        setStartButtonState(true);
        refreshBoxStatus();
    }

    // stop spin animation
    private void stopSpinAnimation() {
        searchIcon.setVisibility(View.INVISIBLE);
        searchIcon.clearAnimation();
    }

    @Override
    public void onConnectStateChanged(Object object) {
        // isAlive is cleared in onBackPressed, so a connection change after back is ignored and no
        // success screen opens. Only true means connected (false comes on a disconnect), and the
        // success screen opens once.
        if (isAlive && Boolean.TRUE.equals(object) && !successStarted) {
            // Posted to the UI thread because the work below updates the adapter and starts an
            // activity.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The connection is looked up by the id and IP of currentBox set in
                    // refreshBoxStatus; a null result does nothing, and a later event can try
                    // again.
                    ActiveConnection connection = BoxConnector
                            .getConnection(SearchDeviceManager.currentBox.getBoxId(),
                                    SearchDeviceManager.currentBox.getIp());
                    // Checked again here because two events can both pass the outer check before
                    // either posted runnable runs.
                    if (connection != null && !successStarted) {
                        successStarted = true;
                        ToastUtils
                                .showToastFromResource(
                                        TiroSearchActivity.this,
                                        SoundPlayer.SOUND_CONNECT_SUCCESS,
                                        R.string.voice_conn_tv_success);

                        connection
                                .markConnected();
                        deviceAdapter.notifyDataSetChanged();

                            Intent intent = new Intent(TiroSearchActivity.this, TiroConnSuccessActivity.class);
                            if (playInfo != null) {
                                intent.putExtra("test", playInfo);
                            }
                            startActivity(intent);

                    }
                }
            });
        }
    }

    public void refreshDeviceList() {
        // The field is replaced by a new reference rather than filled, and the adapter gets the
        // same list.
        deviceInfos = SearchDeviceManager.getDevices();
        deviceAdapter.setDevices(deviceInfos);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On every start the adapter redraws and the Wi-Fi labels update, with quotes removed, for
        // example "\"HomeNet\"" becomes HomeNet.
        deviceAdapter.notifyDataSetChanged();

        String wifiName = NetworkUtils.getWifiName(this);
        wifiName = wifiName.replace("\"", "");
        topWifiNameText.setText(String.format(getResources().getString(R.string.this_wifi_name), wifiName));
        wifiNameText.setText(String.format("（当前WIFI:%s）", wifiName));
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks go first so the delayed search cannot start on a manager whose
        // listener is already cleared.
        mHandler.removeCallbacksAndMessages(null);
        connectManager.clearListener();
        Notifier.getInstance().unregisterObserver(this);
        connectManager.stopSearch();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Cleared before the disconnect so connection events caused by it open no success screen.
        isAlive = false;
        if (AppConfig.isSessionOpen) {
            ConnectionManager.getInstance().disconnect();
        }
        // currentBox gets a new empty DeviceInfo instead of null, and the session and connection
        // flags are reset before finishing.
        SearchDeviceManager.currentBox = new DeviceInfo();
        AppConfig.isSessionOpen = false;
        AppConfig.isConnected = false;
        AppConfig.wasConnected = false;
        finish();
    }
}
