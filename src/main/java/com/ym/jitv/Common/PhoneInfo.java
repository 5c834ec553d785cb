/*
 * Caches the device key, model, MAC and line-1 phone number in static fields; init must be called
 * before any of them is read.
 */
package com.ym.jitv.Common;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.NetworkUtils;

public class PhoneInfo {

    public static String deviceId;
    
    public static String mac;
    
    public static String model;
    
    public static String phoneNumber;
    
    public static void init(Context context) {
        deviceId = ImageUtils.getDeviceKey(context);
        model = Build.MODEL;
        mac = NetworkUtils.getMac();
        TelephonyManager tm = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or an empty string when the SIM does not expose a number.
        phoneNumber = tm.getLine1Number();
    }
}
