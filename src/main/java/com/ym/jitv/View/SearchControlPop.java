/*
 * Shows a popup that scans the local Wi‑Fi network for TV boxes and lists the devices found. A
 * click on the search button checks Wi‑Fi. If no box info is held yet, it first fetches the box
 * list from the server, stores each box in BoxRegistry and BoxInfoManager, and only then starts
 * SearchDeviceManager; otherwise it starts the scan at once. A Timer thread advances a progress
 * percentage that is posted to the main looper. The scan ends on timeout, on a failed or empty
 * server reply, or when the popup is dismissed after a successful connection. showAt registers the
 * popup with WifiReceiver, Notifier and the device manager, and dismiss removes the first two.
 */
package com.ym.jitv.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.SoundPlayer;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.BoxInfo;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Common.util.ToastUtils;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.R;
import com.ym.jitv.ui.ComWebActivity;
import com.ym.jitv.ui.Receiver.WifiReceiver;
import com.ym.jitv.ui.adapter.DeviceAdapter;
import com.ym.jitv.ui.tiro.TiroRecommendActivity;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchControlPop
        extends BasePopupWindow
        implements View.OnClickListener, DataListener, SearchDeviceManager.SearchListener, HttpCallback, WifiReceiver.WifiStateListener {

    /**
     * Assigned in initData; the search click and showAt both call it, so initData must have run
     * before either is used.
     */
    private SearchDeviceManager deviceManager;
    private int scrollDx;
    private int scrollDy;
    /**
     * Replaced by the list from SearchDeviceManager.getDevices() on each refresh, so after the
     * first refresh it is no longer the list created in initView.
     */
    private List<DeviceInfo> deviceList;
    private DeviceAdapter deviceAdapter;



    private TextView wifiNameView;
    private TextView searchButton;

    /**
     * Blocks a second scan from starting while one is running, and is read by the posted UI update
     * so a late timer tick cannot overwrite the reset button text.
     */
    private boolean searching;

    private SearchBoboView searchAnimView;

    /**
     * 扫描进度
     */
    private int searchProgress;

    private RelativeLayout noDeviceLayout;

    private LinearLayout noWifiLayout;

    public SearchControlPop(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.search_dev_control_pop;
    }


    private final String LOG_TAG = "ControlSearchPop";

    @Override
    protected void initView() {
        // Must exist before the adapter is built on the next lines, because the adapter is
        // constructed with this list.
        deviceList = new ArrayList<>();
        wifiNameView = (TextView) findView(R.id.tv_wifi_name_search_control_pop);
        //扫描到的设备
        RecyclerView deviceListView = (RecyclerView) findView(R.id.rv_search_control_pop);
        deviceListView.setLayoutManager(new LinearLayoutManager(mContext));
        deviceAdapter = new DeviceAdapter(deviceList);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDx = dx;
                scrollDy = dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        findView(R.id.rl_search_bg_control_pop).setOnClickListener(this);
        searchButton = (TextView) findView(R.id.tv_search_search_control_pop);
        searchButton.setOnClickListener(this);
        searchAnimView = (SearchBoboView) findView(R.id.sbb_search_search_control_pop);

        noDeviceLayout = (RelativeLayout) findView(R.id.rl_no_dev_bg_control_pop);
        noWifiLayout = (LinearLayout) findView(R.id.rl_no_wifi_bg_control_pop);
        findView(R.id.tv_set_wifi_bg_control_pop).setOnClickListener(this);
        TextView help = (TextView) findView(R.id.tv_help_ctrl_pop);
        help.setOnClickListener(this);
        help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        help.getPaint().setAntiAlias(true);
    }

    @Override
    protected void initData() {
        // Shows already found devices only when some box info is known; otherwise the empty-list
        // layout keeps its layout-defined visibility.
        if (BoxInfoManager.getBoxCount() > 0) {
            notifyDataSetChanged();
        }

        deviceManager = SearchDeviceManager.getInstance(mContext);
        // Double quotes are stripped from the network name, so a name returned as "Home" with
        // quotes is shown as Home.
        wifiNameView.setText(String.format(mContext.getResources().getString(R.string.this_wifi_name),
                NetworkUtils.getWifiName(AppConfig.mContext).replace("\"", "")));
    }

    public void refreshAndDismiss() {
        deviceAdapter.notifyDataSetChanged();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Listeners are removed before the window closes so Wi‑Fi and connection events stop
        // updating a hidden popup.
        Notifier.getInstance().unregisterObserver(this);
        WifiReceiver.removeListener(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_search_control_pop:
                // The Wi‑Fi check comes before any state change, so no timer or animation starts
                // without a connection.
                if (!NetworkUtils.isWifiConnected(mContext)) {
                    Toast.makeText(mContext, "请先连接wifi", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!searching) {
                    setSearching(true);
                    // Shows 0% at once, because the timer's first tick only comes after one
                    // second.
                    searchButton.setText(searchProgress + "%");

                    //服务器读取数盒子数
                    if (BoxInfoManager.getBoxCount() <= 0) {
                        String url = "https://www.tvbox.example/jitvui/action/mobile/box/list.action";
                        HttpHelper.request(BaseApplication.getInstance().getLiteHttp(), url, url.hashCode(), this);
                    } else {
                        deviceManager.startSearch();
                        // Takes the device list right away so the adapter shows devices already
                        // known before any new ones are found.
                        deviceList = SearchDeviceManager.getDevices();
                        deviceAdapter.setDevices(deviceList);
                    }
                }
                break;
            case R.id.tv_help_ctrl_pop:
                // Opens the help page in the web activity and closes the popup.
                Intent intent = new Intent(mContext, ComWebActivity.class);
                intent.putExtra("extra_url", "https://www.tvbox.example/jitvui/page/deviceConnectionUseHelp/useHelp.html");
                intent.putExtra("extra_title_name", mContext.getString(R.string.title_help_and_feedback));
                mContext.startActivity(intent);
                dismiss();
                break;
            case R.id.rl_search_bg_control_pop:
                dismiss();
                break;

            case R.id.tv_set_wifi_bg_control_pop:
                mContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                dismiss();
                break;


        }
    }

    /**
     * Single switch for the scan UI: true starts the timer and animation; false cancels the timer,
     * zeroes progress and restores the button text.
     */
    private void setSearching(boolean searching) {
        this.searching = searching;
        if (searching) {
            startProgressTimer();
            searchAnimView.start();
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
            searchProgress = 0;
            searchButton.setText("扫描");
            searchAnimView.stop();
        }
    }

    private Timer mTimer;
    private Handler mHandler = new Handler();

    /**
     * Any earlier timer is cancelled first so two tasks never advance the same counter. The first
     * tick comes after 1000 ms, then one every 1000 ms.
     */
    private void startProgressTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            searchProgress = 0;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Fourteen steps of 6 reach 84, then steps of 3 give 87, 90 … 99. The next step,
                // 102, is clamped back to 99, so the label holds at 99% until the scan stops.
                if (searchProgress > 80) {
                    searchProgress = searchProgress + 3;
                } else {
                    searchProgress = searchProgress + 6;
                }


                if (searchProgress > 100) {
                    searchProgress = 99;
                }

                // The task runs on the Timer thread, so the text is posted to mHandler, which is
                // bound to the looper of the thread that created the popup.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searching) {//防止界面状态改变，定时器还没有取消的问题
                            searchButton.setText(searchProgress + "%");
                        }
                    }
                });

            }
        }, 1000, 1000);
    }

    @Override
    public void onDeviceFound() {
        notifyDataSetChanged();
    }

    /**
     * Re-reads the devices from SearchDeviceManager, shows the empty-list layout when there are
     * none, and hands the list to the adapter.
     */
    private void notifyDataSetChanged() {
        deviceList = SearchDeviceManager.getDevices();
        if (deviceList.size() == 0) {
            noDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            noDeviceLayout.setVisibility(View.GONE);
        }
        deviceAdapter.setDevices(deviceList);
    }

    /**
     * Timeout is the normal end of a device scan; it stops the timer and the animation.
     */
    @Override
    public void onSearchTimeout() {
        setSearching(false);
    }

    @Override
    public void onSuccess(int requestCode, String json) {
        // Only the box-list request sent from onClick is handled; responses with any other request
        // code are ignored.
        if (requestCode == "https://www.tvbox.example/jitvui/action/mobile/box/list.action".hashCode()) {
            // Every box is stored in BoxRegistry and, keyed by its id, in BoxInfoManager before
            // the scan starts, so found devices can be matched to the stored boxes.
            BoxListServer server = new com.google.gson.Gson().fromJson(json, BoxListServer.class);
            if (server.list != null) {
                for (int i = 0; i < server.list.size(); i++) {
                    BoxListServer.BoxInfo box = server.list.get(i);
                    BoxRegistry.registerBox(box);

                    //设置已经注册的盒子信息
                    BoxInfo info = new BoxInfo();
                    info.setBoxId(box.id);
                    info.setBoxName(box.name);
                    info.setCanPush(box.canPush);
                    info.setPort(box.port);
                    BoxInfoManager.setBoxInfo(box.id, info);
                }

                deviceManager.startSearch();
            } else {
                // A reply without a list ends the search state so the button becomes usable again.
                Toast.makeText(mContext, "服务器没有电视/盒子信息", Toast.LENGTH_SHORT).show();
                setSearching(false);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, com.litesuits.a.d.c error, int statusCode) {
        // Failure of the box-list request resets the search state; failures of other requests are
        // ignored.
        if (requestCode == "https://www.tvbox.example/jitvui/action/mobile/box/list.action".hashCode()) {
            Toast.makeText(mContext, "请求服务器数据失败", Toast.LENGTH_SHORT).show();

            setSearching(false);
        }
    }

    /**
     * 在View下方显示，并根据wifi连接状态显示设备列表或无wifi提示
     */
    public void showAt(View anchor, int xoff, int yoff, boolean isWifiConnected) {
        // The popup is shown before the layouts are toggled, and the views are reached through
        // fields filled in initView.
        super.showAsDropDown(anchor, xoff, yoff);

        // If initView has not run, the layouts are skipped and only a log line is written, but the
        // listeners below are still registered.
        if (noWifiLayout != null) {
            if (isWifiConnected) {
                noWifiLayout.setVisibility(View.GONE);
                deviceList = SearchDeviceManager.getDevices();
                // With devices present, the list and the Wi‑Fi name are refreshed; with none, only
                // the empty-list layout is shown.
                if (deviceList != null && deviceList.size() > 0) {
                    ToastUtils.resetCode(mContext, SoundPlayer.SOUND_PLEASE_CONNECT);
                    notifyDataSetChanged();
                    wifiNameView.setText(String.format(mContext.getResources().getString(R.string.this_wifi_name),
                            NetworkUtils.getWifiName(AppConfig.mContext).replace("\"", "")));
                } else {
                    Logger.d(LOG_TAG, "search devs is 0");
                    noDeviceLayout.setVisibility(View.VISIBLE);
                }
            } else {
                noWifiLayout.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "请先连接wifi", Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.d(LOG_TAG, "mRlNoWifi is Null");
        }

        // Registered after the popup is shown. dismiss() removes the first two; the search listener
        // is single, so the popup shown last takes it and keeps it for a scan still running.
        WifiReceiver.addListener(this);
        Notifier.getInstance().registerObserver(this);
        deviceManager.setListener(this);
    }

    public void setWifiName(String name) {
        if (wifiNameView != null) {
            wifiNameView.setText(name);
        }
    }

    @Override
    public void onConnectStateChanged(final Object data) {
        Activity activity = BaseApplication.getInstance().getActivity();

        if (!(activity instanceof TiroRecommendActivity)) {
            final boolean success = (Boolean) data;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        refreshAndDismiss();

                        ToastUtils.showToastFromResource(mContext, SoundPlayer.SOUND_CONNECT_SUCCESS, R.string.voice_conn_tv_success);
                    }
                }
            });
        }
    }

    /**
     * Redraws the adapter's current list without re-reading devices or changing the empty-list
     * layout.
     */
    public void refreshAdapter() {
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWifiStateChanged(boolean isWifi, String wifiName) {
        if (wifiNameView != null) {
            wifiNameView.setText(wifiName);
        }
    }
}
