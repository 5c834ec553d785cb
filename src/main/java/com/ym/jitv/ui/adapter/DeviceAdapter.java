/*
 * Lists discovered TV boxes, shows each one's connection state and starts a connection when a row
 * is tapped. State is shared through static fields: SearchDeviceManager.currentBox, the AppConfig
 * flags, ApiUrls.cachedBaseUrl and TvConnector.firstBeat. Rows are redrawn from that state on
 * every notifyDataSetChanged. Each tap starts a ConnectThread that waits six seconds and then, on
 * the main thread, drops the attempt if the box has not connected by then.
 */
package com.ym.jitv.ui.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * description : 设备列表适配器
 */
public class DeviceAdapter extends BaseRecyclerAdapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * The constructor fills this with a copy, but setDevices replaces it with the caller's own
     * list.
     */
    private List<DeviceInfo> devices = new ArrayList<>();
    /**
     * Built with no looper argument, so it posts to the constructing thread; the timeout check
     * relies on that being the main thread.
     */
    private Handler mHandler;
    /**
     * The most recent watchdog; a posted timeout acts only while it is still this thread.
     */
    private ConnectThread connectThread;

    public DeviceAdapter(List<DeviceInfo> list) {
        mHandler = new Handler();
        devices.addAll(list);
    }

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(final RecyclerView.ViewHolder viewHolder, final int position) {
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) viewHolder;
        final DeviceInfo deviceInfo = devices.get(position);
        final String ip = deviceInfo.getIp();
        String name = deviceInfo.getBoxName();
        deviceHolder.nameView.setText(name);
        deviceHolder.ipView.setText(ip);
        // Row states: with no box connected, every row offers "连接". The current box's row shows
        // "已连接" once AppConfig.isConnected is set, and a spinner until then. Every other row
        // offers "连接".
        if (!SearchDeviceManager.isBoxConnected()) {
            deviceHolder.statusView.setTextColor(0xFF303030);
            deviceHolder.statusView.setBackgroundResource(R.drawable.shape_com_stroke_bg);
            deviceHolder.statusView.setText("连接");
            deviceHolder.statusView.setVisibility(View.VISIBLE);
            deviceHolder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            // Rows are matched to the current box by IP string, so currentBox must be set whenever
            // a box counts as connected.
            if (ip.equals(SearchDeviceManager.currentBox.getIp())) {
                if (AppConfig.isConnected) {
                    deviceHolder.statusView.setVisibility(View.VISIBLE);
                    deviceHolder.statusView.setText("已连接");
                    deviceHolder.statusView.setTextColor(0xFF29B603);
                    deviceHolder.statusView.setBackgroundColor(Color.WHITE);
                    deviceHolder.progressBar.setVisibility(View.INVISIBLE);
                } else {
                    deviceHolder.statusView.setVisibility(View.INVISIBLE);
                    deviceHolder.progressBar.setVisibility(View.VISIBLE);
                    deviceHolder.statusView.setBackgroundColor(Color.WHITE);
                }
            } else {
                deviceHolder.statusView.setVisibility(View.VISIBLE);
                deviceHolder.progressBar.setVisibility(View.INVISIBLE);
                deviceHolder.statusView.setText("连接");
                deviceHolder.statusView.setTextColor(0xFF303030);
                deviceHolder.statusView.setBackgroundResource(R.drawable.shape_com_stroke_bg);
            }
        }

        // This replaces the click listener set by the base class, which is instead called by hand
        // below, after the connection has started.
        deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without Wi-Fi nothing changes; only a toast is shown.
                if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                    Toast.makeText(BaseApplication.getInstance(), "请先连接您的WIFI", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tapping the current box does nothing, even while its connection is still
                // pending.
                if (ip.equals(SearchDeviceManager.currentBox.getIp())) {
                    return;
                }
                // When another box is connected, it is sent a leave message before the flags are
                // reset; otherwise only the flags are reset.
                if (SearchDeviceManager.isBoxConnected()) {
                    if (!ip.equals(SearchDeviceManager.currentBox.getIp())) {
                        ConnectionManager.getInstance().sendLeave();
                        AppConfig.isConnected = false;
                        AppConfig.wasConnected = false;
                        AppConfig.isBoxScanning = false;
                    }
                } else {
                    AppConfig.isConnected = false;
                    AppConfig.wasConnected = false;
                    AppConfig.isBoxScanning = false;
                }
                // Reset for each new connection attempt, before connectBox is called.
                TvConnector.firstBeat = true;
                SearchDeviceManager.currentBox = deviceInfo;
                ApiUrls.cachedBaseUrl = "http://" + SearchDeviceManager.currentBox.getIp() + ":6378";
                TvConnector.getInstance().connectBox(ip, deviceInfo.getBoxId());

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder, position);
                }

                // The spinner is shown on the tapped row at once; the full refresh then redraws
                // every row from the new current box.
                deviceHolder.statusView.setVisibility(View.GONE);
                deviceHolder.progressBar.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                // Only the newest watchdog may act: an interrupted one wakes early, and the
                // identity check in run makes a superseded thread do nothing.
                if (connectThread != null) {
                    connectThread.interrupt();
                }
                connectThread = new ConnectThread(ip);
                connectThread.start();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_dev, parent, false));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Timeout watchdog for one connection attempt, keyed by the IP it was started for.
     */
    private class ConnectThread extends Thread {
        private String ip;

        public ConnectThread(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            // A real wait on the thread's own clock: SystemClock.sleep does not wait where the
            // host runs a simulated clock (Robolectric), and the attempt would be dropped at once.
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                // An interrupt means a newer tap replaced this attempt, so nothing is posted.
                return;
            }
            // Times out only if this is still the latest attempt, no refresh has arrived and the
            // current box is still the one this thread was started for.
            // The check, the reset, the toast and the view refresh run on the main thread, like
            // the taps that change the same state, so they are posted through the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectThread == ConnectThread.this && !AppConfig.isConnected) {
                        if (SearchDeviceManager.currentBox.getIp().equals(ip)) {
                            // An empty DeviceInfo keeps currentBox non-null for the getIp calls in
                            // bindItem and the tap handler.
                            SearchDeviceManager.currentBox = new DeviceInfo();
                            AppConfig.isConnected = false;
                            Toast.makeText(BaseApplication.getInstance(), "连接超时，请重新连接！", Toast.LENGTH_SHORT).show();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private RelativeLayout itemLayout;
        private TextView ipView;
        private TextView nameView;
        private TextView statusView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_tv_name_search_dev);
            ipView = (TextView) itemView.findViewById(R.id.item_tv_ip_search_dev);
            statusView = (TextView) itemView.findViewById(R.id.item_tv_connn_search_dev);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_pb_wait_search_dev);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl_search_dev);
        }
    }
}
