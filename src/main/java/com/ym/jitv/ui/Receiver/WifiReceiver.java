/*
 * Tracks Wi-Fi connect and disconnect broadcasts and fans them out to a static list of
 * WifiStateListener callbacks. On a real disconnect it tells ConnectionManager to leave, resets
 * the box and session flags in AppConfig and SearchDeviceManager, and notifies Notifier before the
 * local listeners. On connect it only logs and tells the listeners the formatted network name.
 * Wi-Fi on/off state changes are only logged.
 */
package com.ym.jitv.ui.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.R;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.util.Logger;
import com.ym.jitv.Common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于监听WIFI的连接情况
 */
public class WifiReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances; every read and write happens while holding its own lock.
     */
    private static final List<WifiStateListener> listeners = new ArrayList<>();
    private final String LOG_TAG = "WifiReceiver";

    /**
     * Adding the same listener twice has no effect, so each listener is called once per change.
     */
    public static void addListener(WifiStateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(WifiStateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    private void notifyListeners(boolean isConnected, String desc) {
        synchronized (listeners) {
            // Callbacks run on the broadcast thread while the list lock is held.
            for (WifiStateListener listener : listeners) {
                listener.onWifiStateChanged(isConnected, desc);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Logger.d(LOG_TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean isWifi = NetworkUtils.isWifiConnected(context);

                // Teardown happens only when the broadcast says DISCONNECTED and NetworkUtils also
                // reports no Wi-Fi; other combinations do nothing here.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED) && !isWifi) {
                    Log.d(LOG_TAG, "WIFI连接断开");
                    ConnectionManager.getInstance().sendLeave();
                    // Replaces the current box with an empty DeviceInfo and clears the four
                    // connection flags before any listener is told.
                    SearchDeviceManager.currentBox = new DeviceInfo();
                    AppConfig.isBoxScanning = false;
                    AppConfig.isSessionOpen = false;
                    AppConfig.isConnected = false;
                    AppConfig.wasConnected = false;
                    Notifier.getInstance().notifyListeners(false);
                    notifyListeners(false, String.format(context.getResources().getString(R.string.this_wifi_name), "未连接"));
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)
                        && isWifi) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Logger.d(LOG_TAG, "连接到WIFI: " + wifiInfo.getSSID() + "\nIP: " + formatIp(wifiInfo.getIpAddress()));
                    // Listeners get the Wi-Fi name with its surrounding double quotes removed,
                    // inserted into the this_wifi_name string.
                    notifyListeners(true, String.format(context.getResources().getString(R.string.this_wifi_name), NetworkUtils.getWifiName(AppConfig.mContext).replace("\"", "")));
                }
                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // When the extra is missing, the state defaults to DISABLED.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(LOG_TAG, "系统关闭WIFI");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.d(LOG_TAG, "系统开启WIFI");
                }
                break;
            default:
                break;
        }
    }

    private String formatIp(int ipAddress) {
        return (ipAddress & 0xFF) +
                "." +
                ((ipAddress >> 8) & 0xFF) +
                "." +
                ((ipAddress >> 16) & 0xFF) +
                "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * Implement this and register it with addListener to get (connected, formatted network text)
     * on each handled change.
     */
    public interface WifiStateListener {
        void onWifiStateChanged(boolean isConnected, String ssid);
    }
}
