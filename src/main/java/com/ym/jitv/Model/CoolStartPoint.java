/*
 * Gathers static request values; getKeys and getParams return arrays matched by index.
 */
package com.ym.jitv.Model;

import com.ym.jitv.Common.DeviceInfo;
import com.ym.jitv.Http.callback.HttpCallback;

public class CoolStartPoint {

    /**
     * Both device values are copied from DeviceInfo once, when this class is first initialized.
     */
    public static String deviceName = DeviceInfo.deviceName;
    public static String deviceCode = DeviceInfo.deviceId;
    public static String packName ;
    public static String appName;
    public static String behavior ;
    public static String userId = null;

    static public String[] getKeys() {
        return new String[]{"device", "behavior", "packName", "appName", "deviceCode", "useId",};
    }

    /**
     * Index 1 pairs "behavior" with the action argument, and index 5 pairs "useId" with the
     * constant "1", not userId.
     */
    static public String[] getParams(String action) {
        return new String[]{deviceName, action, packName, appName, deviceCode, "1"};
    }
    /**
     * Writes a static field, so the listener is shared by every instance.
     */
    public void setHttpResponseListener(HttpCallback listener){
        httpResponseListener = listener;

    }
    public static HttpCallback httpResponseListener;

}
