/*
 * Runs the app's home screen: four tab fragments under a bottom radio group, a wifi warning
 * banner, automatic reconnection to a TV box, and usage and network statistics reporting. onCreate
 * starts a low-priority thread (this class's run()) that saves a usage snapshot to
 * SharedPreferences every 5 minutes. On the first onResume, that snapshot is copied to
 * record_result.txt only when the stored "onDestroy" flag shows the previous process did not end
 * through onDestroy. onPause appends a usage record and, when their timers allow, uploads the
 * collected files and ping results, each encrypted and Base64-encoded. onSuccess deletes the
 * uploaded files, and onDestroy sets the flag, interrupts the snapshot thread and kills the
 * process.
 */
package com.ym.jitv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.litesuits.a.d.c;
import com.ym.util.CryptoUtils;
import com.ym.util.PingUtils;
import com.ym.util.FileUtil2;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.util.Base64Util;
import com.ym.jitv.Common.ActivityUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.AppInfoUploader;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.base.BaseHttpActivity;
import com.ym.jitv.Common.base.UpdateManager;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.ByteEncoder;
import com.ym.jitv.Common.util.FileReaders;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.Model.ValidateTokenResponse;
import com.ym.jitv.R;
import com.ym.jitv.View.updateApplist.TopWifiView;
import com.ym.jitv.ui.Fragment.FragmentMy;
import com.ym.jitv.ui.Fragment.FragmentSearch;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.Fragment.ReFragmentHome;
import com.ym.jitv.ui.Service.JIService;
import com.ym.jitv.ui.Service.MyPushReceiver;
import com.ym.jitv.ui.Service.ShakeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own HTTP callback for the token check and uploads, its own connection-state
 * listener, and the Runnable for the snapshot thread.
 */
public class MainActivity extends BaseHttpActivity implements View.OnClickListener, HttpCallback,
        StateListener, Runnable {
    private final String LOG_TAG = MainActivity.class.getSimpleName();
    public static final int RESULT_SWITCH_TAB = 102;// 返回并切换tab
    public static final String EXTRA_HOME_TAB = "extra_home_tab";// 返回待切换的tab

    /**
     * True until the first usage record is built, so only that record carries "index": 0;
     * saveUsageRecord and run() both read and clear it.
     */
    private boolean firstLaunch;
    /**
     * Set once in onCreate and reused as "startTime" in every record of this launch.
     */
    private long startTime;
    /**
     * Stays 0 unless the back button is double-pressed, so records written before that carry
     * endTime 0.
     */
    private long endTime;
    private boolean recordsFlushed;// 标识记录是否写入文件
    /**
     * Latest onResume and onPause times, copied into each usage record.
     */
    private long resumeTime;
    private long pauseTime;

    private TopWifiView wifiTipView;

    private ConnectivityReceiver connectivityReceiver;
    private Handler mHandler = new Handler();

    private Intent shakeIntent;

    private ImageView logoView;
    private FrameLayout contentFrame;
    /**
     * Indexed 0 to 3 as home, "酷", search and "我"; fragmentTags uses the same indexes, and mIndex
     * points at the visible one.
     */
    private Fragment[] fragments;
    private RadioGroup tabGroup;
    private RadioButton showTab;
    private RadioButton coolTab;
    private RadioButton playTab;
    private RadioButton meTab;
    private RadioButton pictureTab;// 遥控器
    private ImageView controlIcon;

    private Thread initThread;

    private TextView tipText;// 奔溃信息
    private String[] fragmentTags;
    /**
     * Index of the visible fragment; switchTab and the wifi banner rules read it.
     */
    private int mIndex;

    /**
     * Volatile because the ping thread clears it while onPause reads it on the main thread; it
     * keeps more than one ping upload from running at a time.
     */
    private volatile boolean isPinging;
    private UserLogin userLogin;
    private int spareIndex;

    private long backPressTime;
    /**
     * Time of the back press that showed the exit toast; 0 at first, so the first press can never
     * count as a double press.
     */
    private long lastBackPressTime;

    /**
     * Order matters: the snapshot thread starts before the layout exists, the fragments need the
     * views from initView, and the auto-connect thread posts back through mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.launchFlag = 1;
        startTime = System.currentTimeMillis();
        firstLaunch = true;
        startInitThread();

        mIndex = 0;
        inflateStub(R.layout.activity_main);
        initView();
        initFragments();

        // Registered here and unregistered in onDestroy, so the banner follows connectivity
        // changes for the whole life of the activity.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        // 注册push
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 向服务器验证登录token并更新缓存(进入应用时只检查一次)
        userLogin = UserLoginCache.getInstance().getCurrentLogin();
        String token = userLogin.token;
        // The token is checked only when one is cached; onSuccess with typeCode6 then marks the
        // login invalid or stores the refreshed token.
        if (!TextUtils.isEmpty(token)) {
            String tokenUrl = "https://www.tvportal.example/jitvui/action/user/validateToken.action?userToken="
                    + token;
            requestGet(tokenUrl, ApiUrls.typeCode6, this);
        }

        // 启动后台服务
        Intent service = new Intent(this, JIService.class);
        startService(service);

        startBackgroundTasks();
        shakeIntent = new Intent(this, ShakeService.class);
        startService(shakeIntent);
        // Makes four timed attempts to reach a TV box; see AutoConnectThread.
        new AutoConnectThread().start();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Uses findView, unlike the other lookups, which use findViewById.
        wifiTipView = (TopWifiView) findView(R.id.top_not_conn_wifi);
        contentFrame = (FrameLayout) findViewById(R.id.content_main);
        tabGroup = (RadioGroup) findViewById(R.id.rg_main);
        showTab = (RadioButton) findViewById(R.id.rb_show);
        coolTab = (RadioButton) findViewById(R.id.rb_cool);
        playTab = (RadioButton) findViewById(R.id.rb_play);
        meTab = (RadioButton) findViewById(R.id.rb_me);
        pictureTab = (RadioButton) findViewById(R.id.rb_picture);
        controlIcon = (ImageView) findViewById(R.id.iv_titleBar_control);

        showTab.setOnClickListener(this);
        coolTab.setOnClickListener(this);
        playTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        // The picture tab and the title-bar control icon share one handler branch in onClick,
        // which opens NewControlActivity instead of switching tabs.
        controlIcon.setOnClickListener(this);
    }

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        ReFragmentHome homeFragment = new ReFragmentHome();
        FragmentUpnpPhone videoFragment = new FragmentUpnpPhone();
        FragmentSearch pictureFragment = new FragmentSearch();
        FragmentMy myFragment = new FragmentMy();
        fragments = new Fragment[] {homeFragment, videoFragment, pictureFragment,
                myFragment};
        // Tags let onActivityResult and onStateChanged find the home fragment with
        // findFragmentByTag.
        fragmentTags = new String[] {"看", "酷", "搜", "我"};

        // The home fragment is added directly because mIndex is already 0, so switchTab(0) below
        // returns without doing anything.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_main, homeFragment, fragmentTags[0])
                .commit();
        switchTab(0);
        tabGroup.check(R.id.rb_show);
    }

    /**
     * Hides the current fragment and shows the target, adding it on first use, so fragments are
     * kept alive rather than recreated. It does nothing when index equals mIndex.
     */
    private void switchTab(int index) {
        if (mIndex != index) {
            // Banner rule: hidden on wifi; without wifi, shown on tabs 0 and 1 and hidden on tabs
            // 2 and 3.
            if (NetworkUtils.isWifiConnected(this)) {
                if (wifiTipView.getVisibility() == View.VISIBLE) {
                    wifiTipView.setVisibility(View.GONE);
                }
            } else {
                if (index == 0 || index == 1) {
                    if (wifiTipView.getVisibility() != View.VISIBLE) {
                        wifiTipView.setVisibility(View.VISIBLE);
                    }
                } else if (index == 2 || index == 3) {
                    wifiTipView.setVisibility(View.GONE);
                }
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragments[mIndex]);
            // Fragments other than home are added only when first shown. Adding and showing in the
            // same transaction keeps later calls to use show alone.
            if (!fragments[index].isAdded()) {
                ft.add(R.id.content_main, fragments[index],
                        fragmentTags[index]).show(fragments[index]);
            } else {
                ft.show(fragments[index]);
            }
            ft.commit();
            // Updated only after commit, so the next call hides the fragment just shown.
            mIndex = index;
        }
    }

    public Fragment getFragment(int index) {
        return fragments[index];
    }

    /**
     * Each tab button switches the fragment and then checks itself in the group so the radio state
     * matches the visible fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_show:
                switchTab(0);
                tabGroup.check(v.getId());
                break;
            case R.id.rb_cool:
                switchTab(1);
                tabGroup.check(v.getId());
                break;
            case R.id.rb_play:
                switchTab(2);
                tabGroup.check(v.getId());
                break;
            case R.id.rb_me:
                switchTab(3);
                tabGroup.check(v.getId());
                // 刷新记录数据
                FragmentMy me = (FragmentMy) fragments[3];
                me.refreshRecordData();
                break;
            case R.id.rb_picture:
            // Opens the remote-control screen with a slide-up animation; mIndex and the checked
            // tab stay unchanged.
            case R.id.iv_titleBar_control:
                Intent i = new Intent(MainActivity.this, NewControlActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                break;
        }
    }

    /**
     * 自动连接至中控
     *
     * @param startIndex 第几次尝试连接 （0，1，2，3）
     */
    private void autoConnect(int startIndex) {
        // Does nothing once a box is connected, so later attempts from AutoConnectThread are
        // harmless.
        if (!SearchDeviceManager.isBoxConnected()) {
            // 只在wifi下自动连接
            if (NetworkUtils.isWifiConnected(this)) {
                SearchDeviceManager manager = SearchDeviceManager.getInstance(this);
                // A lone device is connected only from attempt 1 on. Example: with one device
                // found, attempt 0 at about 2 s skips, and attempt 1 at about 4 s connects. With
                // zero devices neither branch runs.
                if (manager.getDeviceCount() == 1 && startIndex > 0) {
                    DeviceInfo first = manager.getFirstDevice();
                    if (first != null)
                        connectTo(first);
                    Logger.debug(LOG_TAG, "自动连接发现只有一个设备");
                } else if (manager.getDeviceCount() > 1) {
                    String lastMac = RemindStatePrefs.getLastMac(this);
                    if (lastMac != null) {
                        DeviceInfo info = manager.getDeviceByMac(lastMac);
                        if (info != null)
                            connectTo(info);
                    }
                }
            } else {
                // Without wifi the banner is shown only on tabs 0 and 1, matching switchTab.
                if (mIndex == 0 || mIndex == 1) {
                    wifiTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sets the shared static state (firstBeat, cachedBaseUrl built from the device IP and port
     * 6378, currentBox) before calling connectBox, so other code sees the new box as soon as the
     * connection starts.
     */
    private void connectTo(DeviceInfo info) {
        if (info != null) {
            TvConnector.firstBeat = true;
            ApiUrls.cachedBaseUrl = "http://" + info.getIp() + ":6378";
            SearchDeviceManager.currentBox = info;
            TvConnector.getInstance().connectBox(info.getIp(), info.getBoxId());
        } else {
            Log.e(LOG_TAG, "autoConn: 发现已纳入容器的mac地址对应的设备信息为Null");
        }
    }

    /**
     * 后台任务:检查更新/地理位置
     */
    private void startBackgroundTasks() {
        // Runs the update check and the location retry once per onCreate.
        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkLatestVersion(this);

        // 检测地理位置
        AppInfoUploader uploader = new AppInfoUploader(this);
        uploader.retryLocation();
    }

    /**
     * Listens for connection state only while in the foreground, since onPause removes the
     * listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.launchFlag = 1;
        ConnectionManager.getInstance().addStateListener(this);
        resumeTime = System.currentTimeMillis();

        uploadUpdateInfo();

        // The flag is true only when the previous process went through onDestroy, which commits it
        // before killing the process. False means that process ended some other way, so its last
        // 5-minute snapshot is rescued.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        boolean onDestroy = sp.getBoolean("onDestroy", false);
        // recordsFlushed limits the rescue to the first onResume of this process.
        if (!recordsFlushed) {
            // 闪退判断
            if (!onDestroy) {
                try {
                    String content = sp.getString("tempuseRecord", "");
                    if (!content.equals("")) {
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "record_result.txt");
                        FileUtil2.writeToFile(content, file);
                    }
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("onDestroy", false);
                    edit.remove("tempuseRecord");
                    edit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // After a normal exit the leftover snapshot is dropped, and the flag is reset so
                // that a later crash can be detected.
                sp.edit().putBoolean("onDestroy", false).remove("tempuseRecord").commit();
            }
            // Set even when the write threw, so a failing rescue is not repeated on every resume.
            recordsFlushed = true;
        }
    }

    /**
     * Sends pending update info stored under UPDATE_APP_INFO, if any. The stored JSON gets the
     * current time appended to its "times" array, is encrypted with CryptoUtils and a fixed key
     * string, is Base64-encoded and is posted as the "info" field.
     */
    public void uploadUpdateInfo() {
        // 上传更新信息
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String content = sp.getString("UPDATE_APP_INFO", "");
        if (!content.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray array = jsonObject.getJSONArray("times");
                array.put(System.currentTimeMillis());
                byte[] encryp = CryptoUtils.encrypt(jsonObject.toString().getBytes(),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB");
                String encode = Base64Util.encode(encryp);

                String APP_INSERT_NETWORK_INFO = "https://www.tvportal.example/jitvui/action/insertUpdateInfo.action";
                HttpHelper.postParams(liteHttp, APP_INSERT_NETWORK_INFO,
                        new String[] {"info"}, new String[] {encode}, ApiUrls.typeCode2, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try, so the stored value is dropped even when parsing or posting
            // throws and is never sent twice.
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("UPDATE_APP_INFO", "");
            edit.commit();
        }
    }

    /**
     * Appends one usage record to record_result.txt on external storage. uploadRecord later reads
     * that file and sends it.
     */
    public void saveUsageRecord() {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String typeNo = null;
            String typeId = null;
            // When the intent has no extras, bundle is null, and the exception is caught here, so
            // typeId and typeNo fall back to "1" and "001".
            try {
                typeNo = bundle.getString("typeNo");
                typeId = bundle.getString("typeId");
            } catch (Exception e) {
                e.printStackTrace();
            }

            JSONObject json = new JSONObject();
            if (firstLaunch) {
                json.put("index", 0);
                firstLaunch = false;
            }
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("resume", resumeTime);
            json.put("pause", pauseTime);
            json.put("versionCode", getVersionCode(this));
            json.put("typeId", typeId == null ? "1" : typeId);
            json.put("typeNo", typeNo == null ? "001" : typeNo);

            // The newline keeps each encoded record on its own line in the shared file.
            String encoded = ByteEncoder.encode(json.toString().getBytes());
            encoded += "\n";
            File file = new File(Environment.getExternalStorageDirectory(), "record_result.txt");
            FileUtil2.writeToFile(encoded, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this app's own versionCode. A missing package is turned into an unchecked exception,
     * because the running app must be installed.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Can't find my package!", e);
        }
    }

    /**
     * Uploads at most once per 24 hours (86400000 ms). RECORD_TIMER defaults to 0, so the first
     * call ever always uploads. Example: last upload at T means calls before T+86400000 are
     * skipped.
     */
    public void uploadRecord() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long first = sp.getLong("RECORD_TIMER", 0);
        Log.e("dd", "contents=" + System.currentTimeMillis() + "---" + first);
        if (System.currentTimeMillis() - first > 86400000L) {

            try {
                String deviceId = PhoneInfo.deviceId;
                JSONObject json = new JSONObject();
                // 异常信息
                String exception = FileReaders.readText(new File(
                        Environment.getExternalStorageDirectory(),
                        "fatal_result.txt"));
                json.put("ExceptionMsg", exception);
                // 使用记录数据
                JSONArray records = FileReaders.readJsonArray(new File(
                        Environment.getExternalStorageDirectory(),
                        "record_result.txt"));
                json.put("useRecord", records);
                JSONArray stateRecords = FileReaders.readJsonArray(new File(
                        Environment.getExternalStorageDirectory(),
                        "ydy_result.txt"));
                Log.e("ydyRecord", "begian=" + stateRecords.toString() + first);
                json.put("ydyRecord", stateRecords);
                json.put("deviceId", deviceId);
                try {
                    // Any exception here, such as a missing permission or a null subscriber id, is
                    // caught, so "business" is left out while the rest of the upload continues.
                    TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    manager.getSimOperator();
                    // Known IMSI prefixes are replaced by an operator name; any other IMSI is sent
                    // unchanged.
                    String IMSI = manager.getSubscriberId();
                    // 未识别的运营商直接上传IMSI
                    String operatorId = IMSI;
                    // 中国联通的IMSI：46001
                    // 中国移动的IMSI：46000 46002
                    // 中国电信的IMSI：46003
                    if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                        operatorId = "中国移动";
                    } else if (IMSI.startsWith("46001")) {
                        operatorId = "中国联通";
                    } else if (IMSI.startsWith("46003")) {
                        operatorId = "中国电信";
                    }
                    json.put("business", operatorId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Encrypted and Base64-encoded the same way as uploadUpdateInfo before posting.
                byte[] encryp = CryptoUtils.encrypt(json.toString().getBytes(),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB");
                String contents = Base64Util.encode(encryp);

                Log.e("contents", "contents=" + contents.length());
                HttpHelper.postParams(liteHttp,
                        "https://www.tvportal.example/jitvui/action/insertRecording.action",
                        new String[] {"info"}, new String[] {contents}, ApiUrls.typeCode11, this);
                // The timer is reset as soon as postParams returns, while the three local files
                // are deleted only in onSuccess for typeCode11.
                SharedPreferences.Editor edit = sp.edit();
                edit.putLong("RECORD_TIMER", System.currentTimeMillis());
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pings each host in PingUtils.hosts at most once every 21 days (1814400000 ms), records
     * timing and reachability per host, then posts the encrypted array. It is called from a
     * background thread in onPause because isReachable blocks.
     */
    public void uploadPing() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long first = sp.getLong("PING_TIMER", 0);
        if (System.currentTimeMillis() - first > 1814400000L) {
            try {
                JSONArray array = new JSONArray();
                String deviceId = PhoneInfo.deviceId;
                for (String ip : PingUtils.hosts) {
                    long from = System.currentTimeMillis();
                    // startTime and endTime bracket this blocking call, so their difference is the
                    // probe duration for that host.
                    boolean isReachable = PingUtils.isReachable(ip);
                    long to = System.currentTimeMillis();

                    JSONObject json = new JSONObject();
                    json.put("startTime", from);
                    json.put("endTime", to);
                    json.put("c", 3);
                    json.put("w", 100);
                    json.put("host", ip);
                    json.put("connected", isReachable);
                    json.put("deviceId", deviceId);
                    json.put("networkType", AppInfoUploader.getNetworkType(this));
                    array.put(json);
                }

                byte[] encryp = CryptoUtils.encrypt(array.toString().getBytes(),
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB");
                String contents = Base64Util.encode(encryp);

                HttpHelper.postParams(liteHttp,
                        "https://www.tvportal.example/jitvui/action/insertNetwork.action",
                        new String[] {"info"}, new String[] {contents}, ApiUrls.typeCode2, this);

                // Updated after postParams returns; if anything in the loop throws, the timer is
                // not touched and the pings are retried on a later pause.
                SharedPreferences.Editor edit = sp.edit();
                edit.putLong("PING_TIMER", System.currentTimeMillis());
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a usage record first, so the upload that follows, when due, includes the session that
     * just paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.launchFlag = 2;
        ConnectionManager.getInstance().removeStateListener(this);
        pauseTime = System.currentTimeMillis();

        saveUsageRecord();
        uploadRecord();

        // The check and the set are both made on the main thread, and only the ping thread clears
        // the flag, so a second pause during a ping does not start another.
        if (!isPinging) {
            isPinging = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    uploadPing();
                    isPinging = false;
                }
            }.start();
        }
    }

    /**
     * Routes replies by request type: typeCode6 updates the cached login, and typeCode11 deletes
     * the three files that uploadRecord just sent. Other types only hide the loading indicator.
     */
    @Override
    public void onSuccess(int type, String response) {
        Log.e(LOG_TAG, "onSuccess type=" + type);
        postLoadingVisible(false);
        try {
            if (type == ApiUrls.typeCode6) {
                Logger.debug("token验证结果");
                ValidateTokenResponse loginResp = gson.fromJson(response, ValidateTokenResponse.class);
                if (loginResp != null) {
                    // 如果验证失败，保存失效状态
                    if (TextUtils.isEmpty(loginResp.userToken)) {
                        // An empty returned token marks the cached login invalid while keeping the
                        // old token.
                        userLogin.login = false;
                    } else {
                        userLogin.token = loginResp.userToken;
                    }
                    UserLoginCache.getInstance().saveLogin(userLogin);
                }
            } else if (type == ApiUrls.typeCode11) {
                // Deleted only on success, so a failed upload leaves the files to be sent again
                // after the next 24-hour window.
                new File(Environment.getExternalStorageDirectory(), "record_result.txt").delete();
                new File(Environment.getExternalStorageDirectory(), "fatal_result.txt").delete();
                new File(Environment.getExternalStorageDirectory(), "ydy_result.txt").delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failures are logged only for the token check; failed uploads are left as they are.
     */
    @Override
    public void onFailure(int type, c error, int failType) {
        postLoadingVisible(false);
        if (type == ApiUrls.typeCode6) {
            Logger.debug(error.toString());
        }
    }

    /**
     * Commits the "onDestroy" flag before ending the process, so the next first onResume treats
     * this exit as normal and discards the saved snapshot.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.stopService(shakeIntent);
        unregisterReceiver(connectivityReceiver);

        // 闪退信息记录
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Interrupts the snapshot thread so it does not write after the flag is set.
        this.stopInitThread();
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("onDestroy", true);
        edit.commit();

        MyPushReceiver.payloadLog.delete(0, MyPushReceiver.payloadLog.length());
        SearchDeviceManager.currentBox = new DeviceInfo();
        AppConfig.isSessionOpen = false;
        AppConfig.isConnected = false;
        // The process is killed right after this, so nothing placed after these calls will run.
        Logger.error("Main Destroy.");
        // 销毁进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 处理MainActivity的back事件
     */
    @Override
    public void onBackPressed() {
        // 快速双击back退出
        backPressTime = System.currentTimeMillis();
        // Exits only when two presses fall within 3000 ms. Example: a press at t ms shows the
        // toast; a second at t+1500 exits and sets endTime, while one at t+3500 shows the toast
        // again.
        if (backPressTime - lastBackPressTime < 3000) {
            endTime = System.currentTimeMillis();
            ActivityUtils.finishToRoot(this, true);
        } else {
            Toast.makeText(this, "再次点击返回按钮退出影视助手", Toast.LENGTH_SHORT).show();
            lastBackPressTime = backPressTime;
        }
    }

    /**
     * Handles only request code 101 with RESULT_SWITCH_TAB. It shows the home tab and passes the
     * EXTRA_HOME_TAB name to the home fragment's changeHomeTab.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        if (requestCode == 101 && responseCode == RESULT_SWITCH_TAB) {
            String tabName = data.getStringExtra(EXTRA_HOME_TAB);
            switchTab(0);
            tabGroup.check(R.id.rb_show);
            ((ReFragmentHome) getSupportFragmentManager().findFragmentByTag(fragmentTags[0])).changeHomeTab(tabName);
        }
    }

    /**
     * Empties tipText after a 10000 ms delay through mHandler, so the change runs on the main
     * thread.
     */
    public void benkui(View v) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipText.setText("");
            }
        }, 10000);
    }

    /**
     * Deletes tiro.txt from the notes directory when present and resets the play-detail guide flag
     * to false.
     */
    private void clearTiroFile() {
        File tiro = new File(FileManager.getNotesDir(BaseApplication.getInstance()),
                "tiro.txt");
        if (tiro.exists()) {
            tiro.delete();
        }
        RemindStatePrefs.setPlayDetailGuide(this, false);
    }

    public void testClick(View v) {
        clearTiroFile();
    }

    /**
     * Keeps the wifi banner in step with connectivity: hidden on wifi, shown on tabs 0 and 1
     * otherwise, and left as it is on tabs 2 and 3.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isWifiConnected(context)) {
                    wifiTipView.setVisibility(View.GONE);
                } else {
                    if (mIndex == 0 || mIndex == 1) {
                        wifiTipView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Makes four attempts, each after a 2000 ms sleep, at about 2, 4, 6 and 8 s. Each posts
     * autoConnect to the main thread with its attempt index 0 to 3.
     */
    private class AutoConnectThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < 4; i++) {
                SystemClock.sleep(2000);
                final int finalI = i;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        autoConnect(finalI);
                    }
                });
            }
        }
    }

    /**
     * Fetches the whole body of a URL with GET and a 5 s read timeout. It returns null when the
     * URL is malformed or the connection or read fails.
     */
    public static byte[] downloadBytes(String address) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            URL url = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(5 * 1000);// 5 seconds read timeout
            inputStream = urlConnection.getInputStream();
            data = readStream(inputStream);
            inputStream.close();
            System.out.println("下载完毕！");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. On an IOException it returns
     * whatever bytes were read before the error.
     */
    public static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                bout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = bout.toByteArray();
        return data;
    }

    /**
     * Called only between onResume and onPause, while registered. When the connection goes IDLE
     * and no box is connected, the home header is refreshed.
     */
    @Override
    public void onStateChanged(SocketConnection.ConnectionState state) {
        switch (state) {
            case IDLE:
                if (!SearchDeviceManager.isBoxConnected()) {
                    ReFragmentHome home = (ReFragmentHome) getSupportFragmentManager().findFragmentByTag(fragmentTags[0]);
                    home.refreshHeader();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Body of the snapshot thread. Every 5 minutes it saves an encoded usage record under
     * "tempuseRecord", so that after a crash onResume can move the last snapshot into
     * record_result.txt.
     */
    @Override
    public void run() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("SPING_TIMER", System.currentTimeMillis());
        edit.commit();
        // last is the time just stored, so the first snapshot is taken about 300000 ms after the
        // thread starts.
        long last = sp.getLong("SPING_TIMER", 0);
        // 每满5分钟记录一次使用快照，直到onDestroy中断该线程
        while (!Thread.currentThread().isInterrupted()) {
            // Example: with last = T, wait = T + 300000 - now; if a slow step pushed now past
            // that, wait is zero or less and the sleep is skipped.
            long wait = last + 5 * 60 * 1000L - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // stopInitThread interrupts a sleeping thread here, which ends the loop; an
                    // interrupt during the work steps is seen by the loop condition.
                    break;
                }
            }
            try {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                String typeNo = null;
                String typeId = null;
                try {
                    typeNo = bundle.getString("typeNo");
                    typeId = bundle.getString("typeId");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject();
                if (firstLaunch) {
                    json.put("index", 0);
                    firstLaunch = false;
                }
                json.put("startTime", startTime);
                // Unlike saveUsageRecord, endTime is the snapshot time, so a rescued record shows
                // roughly when the session ended.
                json.put("endTime", System.currentTimeMillis());
                json.put("resume", resumeTime);
                json.put("pause", pauseTime);
                json.put("versionCode", getVersionCode(this));
                json.put("typeId", typeId == null ? "1" : typeId);
                json.put("typeNo", typeNo == null ? "001" : typeNo);

                String encoded = ByteEncoder.encode(json.toString().getBytes());
                encoded += "\n";
                // Each snapshot replaces the previous one, so only the latest is kept.
                edit.putString("tempuseRecord", encoded);
            } catch (Exception e) {
                // 记录失败时忽略，继续更新时间戳
            }
            // Runs even when building the record failed, so the next wait is counted from this
            // attempt.
            edit.putLong("SPING_TIMER", System.currentTimeMillis());
            edit.commit();
            last = sp.getLong("SPING_TIMER", 0);
        }
    }

    /**
     * Started from onCreate at minimum priority; each call creates a new thread whose body is this
     * activity's run().
     */
    public void startInitThread() {
        initThread = new Thread(this);
        initThread.setPriority(Thread.MIN_PRIORITY);
        initThread.start();
    }

    /**
     * Safe to call before the thread is created, since the null check skips it.
     */
    public void stopInitThread() {
        if (initThread != null) {
            initThread.interrupt();
        }
    }
}
