package com.ym.jitv.Common.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ym.jitv.Common.util.NetworkUtils;

import java.util.Map;

/**
 * Reads the LAN neighbour table (the ARP cache, as NetworkUtils.getArpEntries reads it) into an
 * IpMacTable. The phone's own Wi-Fi address is left out.
 */
public class MacListReader {

    public IpMacTable refreshMacTable(Context context) {
        Map<String, String> entries = NetworkUtils.getArpEntries(getOwnIp(context));
        return new IpMacTable(entries);
    }

    /**
     * "0.0.0.0" when there is no Wi-Fi address, so that no neighbour is skipped by mistake.
     */
    private String getOwnIp(Context context) {
        int ip = 0;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ip = wifiInfo.getIpAddress();
            }
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
