/*
 * Runs the setup screen once a TV box is chosen: it reads the play target and device from the
 * intent, points the HTTP base URL and `SearchDeviceManager.currentBox` at that device, and starts
 * a socket connection to it. It then shows the fragment that matches whether the box allows push.
 * It also listens to `ConnectionManager`, and on CONNECTED it opens either the detail page for the
 * pending play URL or the home screen, then finishes. Pressing back twice within three seconds
 * ends the app.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.ResultRecorder;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.ToastUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.PhonePlayInfo;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.jitv.ui.base.BaseActivity;

/**
 * 连接成功Activity
 */
public class TiroConnSuccessActivity extends BaseActivity implements DataListener, StateListener {
    /**
     * Pending play target. When it carries a URL, a successful connection opens its detail page
     * instead of the home screen.
     */
    private PhonePlayInfo playInfo;
    private DeviceInfo deviceInfo;
    /**
     * Extra key under which callers pass the `DeviceInfo` to connect to.
     */
    public static final String DEV_INFO_KEY = "devinfo";
    /**
     * Fragment tags used in the `replace` transaction in `initData`.
     */
    private final String canPushTag = "can_push";
    private final String noPushTag = "no_push";

    /**
     * Millisecond timestamps used for the double-back exit check in `onBackPressed`.
     */
    private long backPressTime;
    private long prevBackPressTime;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tiro_conn_success;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // When the "test" extra is absent, `playInfo` is null and CONNECTED leads to
        // `MainActivity`.
        playInfo = (PhonePlayInfo) intent.getSerializableExtra("test");
        deviceInfo = (DeviceInfo) intent.getSerializableExtra(DEV_INFO_KEY);
        // Registered before the null check, so `onConnectStateChanged` toasts arrive even without
        // a device; `onDestroy` unregisters.
        Notifier.getInstance().registerObserver(this);
        // Without device info no connection is started, and the shared `currentBox` keeps its
        // previous value.
        if (deviceInfo == null)
            return;
        TvConnector.firstBeat = true;
        ApiUrls.cachedBaseUrl = "http://" + deviceInfo.getIp() + ":37248";
        SearchDeviceManager.currentBox = deviceInfo;
        // The connection result comes back through `onStateChanged` once `initView` has added this
        // listener.
        TvConnector.getInstance().connectBox(deviceInfo.getIp(), deviceInfo.getBoxId());
    }

    @Override
    protected void initView() {
        // initView runs once per instance (reload does not repeat it); onDestroy removes the
        // listener again.
        ConnectionManager.getInstance().addStateListener(this);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initData() {

        Fragment fragment;
        String tag;
        //根据推送是否被允许添加fragment
        if (BoxRegistry.canBoxPush(SearchDeviceManager.currentBox.getBoxId())) {
            fragment = TiroCanPushFragment.newInstance(playInfo, null);
            tag = canPushTag;
        } else {
            fragment = new TiroNoPushFragment();
            tag = noPushTag;
        }
        // `replace` drops any fragment already in the container before adding the chosen one.
        getSupportFragmentManager().beginTransaction().replace(R.id.tiro_content_conn_suc_ac, fragment, tag).commit();
        // In cast mode with a pending auto-login, the flag is cleared first so record 103 is saved
        // only once.
        if (AppConfig.isCastMode) {
            if (AppConfig.autoLogin) {
                AppConfig.autoLogin = false;
                ResultRecorder.saveDoingRecord(this, 103);
            }
        }
    }


    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {

    }

    @Override
    public void onStateChanged(SocketConnection.ConnectionState s) {
        // Only CONNECTED is acted on; every other state is ignored.
        switch (s) {
            case CONNECTED:
                if (playInfo != null && playInfo.getUrl() != null) {
                    Intent intent = new Intent();
                    // URLs containing "selectchannel=zhibotai" open `PlayDetailActivity`; all
                    // others open `MovieDetailActivity`.
                    if (playInfo.getUrl().contains("selectchannel=zhibotai")) {
                        intent.setClass(this, PlayDetailActivity.class);
                    } else {
                        intent.setClass(this, MovieDetailActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", playInfo.getUrl());
                    bundle.putBoolean("show", false);
                    bundle.putString("from", "homePlayDetailUrl");
                    bundle.putInt("new", 10086);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Without a play URL, home is started as the root of a fresh task, which
                    // clears the back stack.
                    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                // Both branches finish this screen so it does not stay behind the next one.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations so the singletons stop calling a destroyed activity.
        Notifier.getInstance().unregisterObserver(this);
        ConnectionManager.getInstance().removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onConnectStateChanged(Object value) {
        // The toast is posted to the UI thread; the `value` argument is not used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastFromResource(TiroConnSuccessActivity.this, SoundPlayer.SOUND_CONNECT_SUCCESS, R.string.voice_conn_tv_success);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For example, presses at t and t+2500 ms give 2500 < 3000 and exit. Presses at t and
        // t+4000 give 4000, which shows the toast and moves `prevBackPressTime` to the later
        // press. The first press compares against 0, so it always shows the toast.
        backPressTime = System.currentTimeMillis();
        if (backPressTime - prevBackPressTime < 3000) {
            BaseApplication.finishAllActivities();
            // Every activity is finished first, then the process itself is terminated.
            System.exit(0);
        } else {
            Toast.makeText(this, "再次点击返回按钮退出9i看点", Toast.LENGTH_SHORT).show();
            prevBackPressTime = backPressTime;
        }
    }
}
