/*
 * Static helpers that read network state through Android system services and low-level files.
 * getWifiIp and getSubnetPrefix use AppConfig.mContext, so it must be set before they run.
 * getArpEntries reads the ARP table through readFileLines and turns its rows into an IP-to-MAC
 * map, and getMac reads the wlan0 address by running a shell command. The other methods take a
 * Context to check connectivity, read the network name or open the Wi-Fi settings.
 */
package com.ym.jitv.Common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ym.jitv.Common.AppConfig;
import com.ym.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {
    /**获得本机wifi IP地址*/
    public static String getWifiIp(){
        WifiManager wifiManager = (WifiManager) AppConfig.mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo  wifiInfo = wifiManager.getConnectionInfo();
        String   ip = intToIp(wifiInfo.getIpAddress());
        return ip;
    }

    /**int类型转换IP地址*/
    private static String intToIp(int i){
        // The first octet sits in the lowest byte, so bytes are read from low to high: 0x0101A8C0
        // gives 192.168.1.1.
        return (i & 0xFF ) + "." + ( (i >> 8 ) & 0xFF) + "." + ( (i >> 16 ) & 0xFF) + "." +  ( (i >> 24 ) & 0xFF) ;
    }

    public static String getSubnetPrefix(){
        String  ip = getWifiIp();
        int index = ip.lastIndexOf(".");
        String  prefix = ip.substring(0,index + 1);
        return prefix;
    }

    /**
     * Read ARP cache and return a Map of ip address as key and mac address as value.
     * MAC without ":" and alphabetical characters uppercase.
     * Entries of hostName and all-zero MACs are skipped.
     * Returns null if hostName is empty.
     * @return Map with key IP address and value MAC address or null
     */
    public static Map<String, String> getArpEntries( String hostName) {

        Map<String, String> arpMap = null;
        if( hostName == null || hostName.length() <= 0) return arpMap;

        // The Java system property jitv.arp names another table file (a fixed one where the box is
        // a stand-in on this machine).
        String arpPath = System.getProperty("jitv.arp", "/proc/net/arp");
        // A read failure gives an empty list, and then an empty map rather than null. Every line
        // is passed to Logger.e first.
        List<String> arpLines = readFileLines(arpPath);
        Logger.e("=======  " + arpPath + "  =========");
        for (int i=0;i<arpLines.size();i++){
            Logger.e(arpLines.get(i));
        }
        Logger.e("===========================");
        arpMap = new HashMap<String, String>();
        if ((arpLines != null) && (arpLines.size() > 1)) {

            for (int index = 1; index < arpLines.size(); index++) {
                List<String>     tmp = new ArrayList<String>();
                // Columns are padded with runs of spaces, so empty tokens are dropped. A row needs
                // more than four tokens, with the IP in token 0 and the hardware address in token
                // 3.
                String[]  arr = arpLines.get(index).split(" ");

                for(int i = 0;i < arr.length;i++){
                    if (arr[i] != null && arr[i].length() > 0 ){
                        tmp.add(arr[i]);
                    }
                }

                if( tmp != null && tmp.size() > 4 ){
                    if( tmp.get(0).equalsIgnoreCase(hostName) ){
                        continue;
                    }

                    // Example: "aa:bb:cc:dd:ee:0f" becomes "AABBCCDDEE0F".
                    String mac = "";
                    String[] macParts = tmp.get(3).split(":");
                    for (int i = 0; i < macParts.length; i++) {
                        mac = mac + macParts[i];
                    }
                    mac = mac.toUpperCase();

                    // Any address with eight zeros in a row is left out, not only the all-zero
                    // one. A later row for the same IP replaces an earlier one.
                    if(!mac.contains("00000000")) {
                        arpMap.put(tmp.get(0), mac);
                    }
                }
            }

        }
        return arpMap;
    }

    /**
     * An IOException is printed, not thrown, and the lines read before it are returned, so a
     * missing file gives an empty list.
     */
    private static List<String> readFileLines( String fileName ){
        File file = new File(fileName);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                lines.add(tempString);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return lines;

    }


    /** 获得设备的mac地址*/
    public static String getMac() {
        String macAddress = null;

        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            // Only the first output line is used. The result stays null if the command prints
            // nothing or fails, and the process is destroyed in finally either way.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            while (str != null){
                str = input.readLine();
                if(str != null) {
                    macAddress = str.trim().replace(":","").toUpperCase();// 去空格  去冒号
                    break;
                }

            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                }
            }
            if (pp != null) {
                pp.destroy();
            }
        }
        return macAddress;
    }
    /**
     * 检测网络是否连接到WIFI
     *
     *
     */
    public static boolean isWifiConnected(Context mContext){
        boolean con = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Scans every network, not just the active one, matching the type name "WIFI" exactly.
            // Returns false when none matches or the service is unavailable.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getTypeName().equals("WIFI") && networkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return con;
    }



    public static boolean isNetworkConnected(Context context) {

        boolean isConnected = false;

        ConnectivityManager conMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // Connecting counts too, so true can come before the link carries data. No active network
        // gives false.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * 当前WIFI名称, as WifiInfo reports it: quoted ("\"home\"") when the name is text, which
     * callers strip. Never null; "" when there is no Wi-Fi information.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null) {
            return "";
        }
        return wifiInfo.getSSID();
    }

    /**
     * 打开系统WIFI设置
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
