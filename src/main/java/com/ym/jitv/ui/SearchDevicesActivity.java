/*
 * Finds TV boxes on the current Wi-Fi network and connects the phone to one. initData registers
 * with Notifier, SearchDeviceManager and a Wi-Fi broadcast receiver. If BoxInfoManager already
 * knows boxes, their devices are shown; otherwise the box list is fetched from the server, and
 * onSuccess stores each box in BoxRegistry and BoxInfoManager before the first successful fetch
 * starts the LAN search. SearchDeviceManager then reports through onDeviceFound and
 * onSearchTimeout, which refresh the list, stop the spinner and show or hide the no-device layout,
 * and a successful onConnectStateChanged closes the screen. The searching flag keeps the search
 * button from starting a second search while one runs, and onDestroy releases the three
 * registrations made in initData.
 */
package com.ym.jitv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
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
import com.ym.jitv.Common.device.BoxInfo;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ToastUtils;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.R;
import com.ym.jitv.control.ActiveConnection;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.ui.adapter.DeviceAdapter;
import com.ym.jitv.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchDevicesActivity extends BaseActivity implements View.OnClickListener, DataListener, SearchDeviceManager.SearchListener, HttpCallback {
    private final String LOG_TAG = "SearchDevicesActivity";
    /**
     * Holds whatever list SearchDeviceManager.getDevices returns; it is reassigned and handed to
     * the adapter after a search starts or a device is found, rather than filled in place.
     */
    private List<DeviceInfo> deviceItems = new ArrayList<DeviceInfo>();
    private TextView searchButton, wifiNameText, searchStatusText;
    private ImageView searchAnimView;
    private RelativeLayout noWifiLayout, noDeviceLayout;
    private RecyclerView deviceList;
    private Animation searchAnimation;
    private DeviceAdapter deviceAdapter;
    private WifiStateReceiver wifiStateReceiver;
    private SearchDeviceManager deviceManager;
    /**
     * True from showSearching until hideSearching; while set, taps on the search button do
     * nothing.
     */
    private boolean searching;
    /**
     * Becomes true on the first successful box-list response; only that response starts a LAN
     * search, and later ones just stop the animation.
     */
    private boolean boxListFetched;
    private Handler mHandler = new Handler();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search_devices;
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initView() {
        findView(R.id.iv_break_search_dev_ac).setOnClickListener(this);
        findView(R.id.tv_help_search_dev_ac).setOnClickListener(this);
        findView(R.id.tv_feed_break_search_dev_ac).setOnClickListener(this);
        searchButton = (TextView) findView(R.id.tv_search_search_dev_ac);
        searchStatusText = (TextView) findView(R.id.tv_search_state_prompt_search_dev_ac);
        searchButton.setOnClickListener(this);
        wifiNameText = (TextView) findView(R.id.tv_wifi_name_search_dev_ac);
        noWifiLayout = (RelativeLayout) findView(R.id.rl_no_wifi_search_dev_ac);
        searchAnimView = (ImageView) findView(R.id.iv_search_anim_search_dev_ac);
        noDeviceLayout = (RelativeLayout) findView(R.id.rl_no_dev_search_dev_ac);
        noDeviceLayout.setOnClickListener(this);
        deviceList = (RecyclerView) findView(R.id.rv_dev_info_search_dev_ac);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setHasFixedSize(true);
        // The adapter starts on the empty initial list; initData and later refreshes swap in the
        // manager's list.
        deviceAdapter = new DeviceAdapter(deviceItems);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void initData() {
        // Registers as a Notifier observer; onDestroy removes it again.
        Notifier.getInstance().registerObserver(this);
        deviceManager = SearchDeviceManager.getInstance(this);
        deviceManager.setListener(this);
        registerWifiReceiver();

        // The animation is loaded before the branch below, because showSearching there needs it.
        initAnimation();
        // With boxes already known, the cached devices are shown without a new search. Otherwise
        // the box list is requested, on Wi-Fi only, and its response starts the search. The
        // request code is the url's hashCode, which onSuccess recomputes to recognise the reply.
        if (BoxInfoManager.getBoxCount() > 0) {
            deviceItems = SearchDeviceManager.getDevices();
            deviceAdapter.setDevices(deviceItems);
        } else {
            if (NetworkUtils.isWifiConnected(this)) {
                showSearching();
                String url = "https://tvbox.example/jitvui/action/mobile/box/list.action";
                HttpHelper.request(liteHttp, url, url.hashCode(), this);
            }
        }

        // Decided once from the manager's current count: zero shows the no-device layout;
        // otherwise the please-connect sound code is passed to ToastUtils.resetCode and the layout
        // is hidden.
        if (deviceManager.getDeviceCount() == 0) {
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.resetCode(this, SoundPlayer.SOUND_PLEASE_CONNECT);
            noDeviceLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onResume() {
        // Runs before super.onResume so the Wi-Fi state is refreshed each time the screen returns.
        // Double quotes are stripped from the network name. Without Wi-Fi the search button is
        // disabled, and the connect-Wi-Fi link is routed to onClick, which opens the Wi-Fi
        // settings.
        if (NetworkUtils.isWifiConnected(this)) {
            deviceList.setVisibility(View.VISIBLE);
            wifiNameText.setText(String.format(getResources().getString(R.string.this_wifi_name), NetworkUtils.getWifiName(AppConfig.mContext).replace("\"","")));
            searchButton.setEnabled(true);
        } else {
            noWifiLayout.setVisibility(View.VISIBLE);//无wifi
            deviceList.setVisibility(View.INVISIBLE);
            wifiNameText.setText(String.format(getResources().getString(R.string.this_wifi_name), "未连接"));
            searchButton.setEnabled(false);
            findView(R.id.tv_conn_wifi_search_dev_ac).setOnClickListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, manager listener and Notifier observer set up in initData, and
        // stops any running search.
        unregisterReceiver(wifiStateReceiver);
        deviceManager.clearListener();
        Notifier.getInstance().unregisterObserver(this);
        deviceManager.stopSearch();
        super.onDestroy();
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_break_search_dev_ac:
                finish();
                break;
            case R.id.tv_search_search_dev_ac:
                // Ignored while a search runs. With known boxes the LAN search starts at once;
                // otherwise the spinner starts and the box list is fetched first, and onSuccess
                // starts the search only if this is the first successful fetch.
                if (!searching) {
                    if (BoxInfoManager.getBoxCount() > 0) {
                        startSearch();
                    } else {
                        showSearching();
                        String url = "https://tvbox.example/jitvui/action/mobile/box/list.action";
                        HttpHelper.request(liteHttp, url, url.hashCode(), this);
                    }
                }
                break;
            case R.id.tv_conn_wifi_search_dev_ac:
                NetworkUtils.openWifiSettings(this);
                break;
        }
    }

    private void registerWifiReceiver() {
        // The filter covers three actions, but onReceive acts only on network-state changes.
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A broadcast without the network-info extra is ignored; any state other than
                // CONNECTED, including CONNECTING, is shown as no Wi-Fi.
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {//wifi连接
                        deviceList.setVisibility(View.VISIBLE);
                        wifiNameText.setText(String.format(getResources().getString(R.string.this_wifi_name), NetworkUtils.getWifiName(AppConfig.mContext).replace("\"", "")));
                        searchButton.setEnabled(true);
                        noWifiLayout.setVisibility(View.INVISIBLE);
                    } else {
                        noWifiLayout.setVisibility(View.VISIBLE);//无wifi
                        deviceList.setVisibility(View.INVISIBLE);
                        wifiNameText.setText(String.format(getResources().getString(R.string.this_wifi_name), "未连接"));
                        searchButton.setEnabled(false);
                        findView(R.id.tv_conn_wifi_search_dev_ac).setOnClickListener(SearchDevicesActivity.this);
                    }
                }
            }
        }
    }

    private void initAnimation() {
        // setInterpolator replaces whatever interpolator the animation resource declares.
        searchAnimation = AnimationUtils.loadAnimation(this, R.anim.tiro_search);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速动画
        searchAnimation.setInterpolator(interpolator);
    }

    private void startSearch() {
        // Sets the searching sound code, starts the spinner and status text, then asks the manager
        // to search; the adapter gets the manager's list right after the search starts.
        ToastUtils.resetCode(this, SoundPlayer.SOUND_SEARCHING);
        showSearching();
        searchStatusText.setText("搜索设备中");
        searchStatusText.setVisibility(View.VISIBLE);
        deviceManager.startSearch();
        deviceItems = SearchDeviceManager.getDevices();
        deviceAdapter.setDevices(deviceItems);
    }

    private void showSearching() {
        searching = true;
        searchAnimView.startAnimation(searchAnimation);
        searchAnimView.setVisibility(View.VISIBLE);
    }

    private void hideSearching() {
        searchAnimView.setVisibility(View.INVISIBLE);
        searchAnimView.clearAnimation();
        searching = false;
    }

    public void refreshDeviceList() {
        // Called for each found device: the empty layout is hidden as soon as one arrives, and the
        // adapter gets the manager's current list.
        if (noDeviceLayout.getVisibility() == View.VISIBLE) {
            noDeviceLayout.setVisibility(View.GONE);
        }
        deviceItems = SearchDeviceManager.getDevices();
        deviceAdapter.setDevices(deviceItems);
    }


    @Override
    public void onSuccess(int code, String result) {
        String url = "https://tvbox.example/jitvui/action/mobile/box/list.action";
        // Matches the request code that initData and onClick set as this url's hashCode. Each box
        // in the response is registered with BoxRegistry and also copied into a BoxInfo stored
        // under its id in BoxInfoManager. A non-null but empty list still counts as a fetch and
        // can start the search; a null list shows a snackbar and stops the spinner.
        if (code == url.hashCode()) {
            BoxListServer info = new Gson().fromJson(result.toString(), BoxListServer.class);
            Logger.d("已获取盒子列表：" + info.toString());
            if (info.list != null) {
                for (int i = 0; i < info.list.size(); i++) {
                    BoxListServer.BoxInfo boxInfo = info.list.get(i);
                    BoxRegistry.registerBox(boxInfo);
                    BoxInfo myBox = new BoxInfo();
                    myBox.setBoxId(boxInfo.id);
                    myBox.setBoxName(boxInfo.name);
                    myBox.setCanPush(boxInfo.canPush);
                    myBox.setPort(boxInfo.port);
                    BoxInfoManager.setBoxInfo(boxInfo.id, myBox);
                }

                if (!boxListFetched) {
                    boxListFetched = true;
                    startSearch();
                } else {
                    hideSearching();
                }
            } else {
                ActivityUtils.showSnackbar(this, "没有电视/盒子信息");
                hideSearching();
            }
        }
    }

    @Override
    public void onFailure(int code, c error, int response) {
        // Only a failure reported under ApiUrls.BOX_LIST_CODE shows the snackbar and stops the
        // spinner.
        if (code == ApiUrls.BOX_LIST_CODE) {
            ActivityUtils.showSnackbar(this, "没有电视/盒子信息");
            hideSearching();
        }
    }

    @Override
    public void onDeviceFound() {
        refreshDeviceList();
    }

    @Override
    public void onSearchTimeout() {
        // The spinner stops and the list is redrawn at once, while the found-or-empty decision and
        // hiding the status text wait 300 ms. For example, with zero devices the no-device layout
        // appears after that delay and no sound code is set.
        hideSearching();
        searchStatusText.setText("搜索完成");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceManager.getDeviceCount() == 0) {
                    noDeviceLayout.setVisibility(View.VISIBLE);
                } else {
                    noDeviceLayout.setVisibility(View.GONE);
                    ToastUtils.resetCode(SearchDevicesActivity.this, SoundPlayer.SOUND_PLEASE_CONNECT);
                }
                searchStatusText.setVisibility(View.GONE);
            }
        }, 300);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnectStateChanged(Object result) {
        // result must be a non-null Boolean, since it is cast and unboxed here.
        final boolean success = (Boolean) result;
        // The adapter update and finish run on the UI thread. On success, the connection for the
        // current box's id and ip is looked up; it is marked connected and the screen closes only
        // when BoxConnector returns one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                if (success) {
                    ToastUtils.showToastFromResource(SearchDevicesActivity.this, SoundPlayer.SOUND_CONNECT_SUCCESS, R.string.voice_conn_tv_success);
                    ActiveConnection mDev;
                    mDev = BoxConnector.getConnection(SearchDeviceManager.currentBox.getBoxId(), SearchDeviceManager.currentBox.getIp());
                    if (mDev != null) {
                        mDev.markConnected();
                        finish();
                    }
                }
            }
        });
    }
}
