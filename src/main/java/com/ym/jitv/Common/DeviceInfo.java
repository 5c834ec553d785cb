/*
 * Caches device identifiers in static fields; init must run before they are read, otherwise each
 * stays null. deviceSerial is filled from ImageUtils.getLocalIp.
 */
package com.ym.jitv.Common;

import android.content.Context;
import android.os.Build;

import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;

/**
 * 请求设备信息 DeviceInfo类
 */

public class DeviceInfo {

    /**
     * 获取设备信息
     */
    public static String deviceId;
    public static String deviceName;
    public static String mac;
    public static String deviceSerial;
    
    public static void init(Context context){
        deviceId = ImageUtils.getDeviceKey(context);
        deviceName = Build.MODEL;
        mac = NetworkUtils.getMac();
        deviceSerial=ImageUtils.getLocalIp(context);
    }
}
