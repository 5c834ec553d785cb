/*
 * Sends a one-time device report as soon as a location fix arrives. retryLocation creates a single
 * shared LocationClient with a listener and starts it. The first fix sets the static
 * locationUploaded flag under the class lock, stops the client and calls upload. upload collects
 * network, GPU, screen, model and version values into a UserDeviceInfo and turns it into JSON with
 * Gson. It encrypts the JSON with CryptoUtils and the embedded key, Base64-encodes it and posts it
 * as a form. setGpuInfo must run before the fix arrives, or GPU is sent as null.
 */
package com.ym.jitv.Common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.ym.jitv.Common.LocationListener;
import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.Common.util.HttpHelper;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Model.User.UserDeviceInfo;
import com.ym.util.Base64Util;
import com.ym.util.CryptoUtils;

/**
 * 上报手机信息：定位（百度定位）成功后，把网络类型、GPU型号、经纬度、机型和版本等
 * （UserDeviceInfo）用RSA加密后作为info上传到设备登记接口，每次运行只上传一次。
 */
public class AppInfoUploader {

    private static final String TAG = "AppInfoUploader";

    /**
     * 网络类型：无网络、WIFI、2G、3G、4G、5G、其他
     */
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_5G = 5;
    private static final int NETWORK_UNKNOWN = -1;

    /**
     * The key handed to CryptoUtils.encrypt in upload; the server must hold the matching key to
     * read the info parameter.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCG33lOt/xNUQQr9D7Fip2IwwpTI3WXzLuS/E0hbPQwL1kUWHQeztrdwjo/5Jsa39Nld7NfT6ED1BaVz7smladL6F6DAnvzZjz0b1FoABBo/RX9dS6t7epFLCSFAOlfzZOSVGliqYHjfvyNiEisTGkxWsCANjVFO1v1FiP7qu2cNwIDAQAB";

    /**
     * GPU型号，由SplashActivity的GLSurfaceView读出
     */
    private static String gpuInfo;

    /**
     * 本次运行是否已经上传过位置
     */
    private static boolean locationUploaded = false;

    /**
     * Static and created only once, so later retryLocation calls reuse this client and never
     * register a second listener.
     */
    private static LocationClient locationClient;

    private Context mContext;

    public AppInfoUploader(Context context) {
        // The application context is kept because the static client and its callback can outlive
        // the activity that made this instance.
        mContext = context.getApplicationContext();
    }

    public static void setGpuInfo(String info) {
        gpuInfo = info;
    }

    /**
     * 还没拿到位置时（重新）开始定位；拿到位置后停止定位并上传手机信息
     */
    public void retryLocation() {
        synchronized (AppInfoUploader.class) {
            if (locationUploaded) {
                return;
            }
            if (locationClient == null) {
                locationClient = new LocationClient(mContext);
                LocationListener listener = new LocationListener();
                listener.setCallback(new LocationListener.LocationCallback() {
                    @Override
                    public void onLocationChanged(double latitude, double longitude) {
                        // The flag is checked and set under the same class lock as retryLocation.
                        // If two fixes arrive, only the first one gets past this block.
                        synchronized (AppInfoUploader.class) {
                            if (locationUploaded) {
                                return;
                            }
                            locationUploaded = true;
                            locationClient.stop();
                        }
                        // Runs outside the lock, so the encryption work does not block
                        // retryLocation. The flag is already set, so a failed upload is not
                        // retried in this process.
                        upload(latitude, longitude);
                    }
                });
                locationClient.registerLocationListener(listener);
            }
            // Runs on every call until the first fix sets the flag, so callers may retry as often
            // as they like.
            locationClient.start();
        }
    }

    /**
     * 当前网络类型，见NETWORK_*：0无网络，1 WIFI，2/3/4/5为2G/3G/4G/5G，-1其他
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as none (0).
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Any connected network that is neither Wi-Fi nor mobile, for example Ethernet, gives -1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        // Mobile subtypes map by generation. For example, HSPAP gives 3, LTE gives 4 and NR gives
        // 5; any subtype not listed here gives -1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            default:
                return NETWORK_UNKNOWN;
        }
    }

    private void upload(double latitude, double longitude) {
        UserDeviceInfo info = new UserDeviceInfo();
        info.sysUUID = PhoneInfo.deviceId;
        info.macAddress = PhoneInfo.mac;
        info.networkType = getNetworkType(mContext);
        info.GPU = gpuInfo;
        info.latitude = String.valueOf(latitude);
        info.longitude = String.valueOf(longitude);
        info.phoneType = Build.MODEL;
        info.brand = Build.BRAND;
        info.sysVersion = Build.VERSION.RELEASE;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The size follows the current orientation. A 1080x2340 portrait screen gives "1080*2340"
        // upright but "2340*1080" in landscape.
        info.scrResolution = metrics.widthPixels + "*" + metrics.heightPixels;
        info.jitvCurrVersionCode = String.valueOf(AppVersion.getVersionCode(mContext));
        // 更新前的版本，UpdateManager.saveOlderVersion存入
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // "0" is used when no older version was ever stored.
        info.jitvOlderVersionCode = sp.getString("JITV_Older_SoftwareVersion", "0");

        try {
            byte[] encryp = CryptoUtils.encrypt(new Gson().toJson(info).getBytes(), PUBLIC_KEY);
            String encode = Base64Util.encode(encryp);
            // The callback is null, so the server's answer and any HTTP failure are dropped
            // without notice.
            HttpHelper.postParams(BaseApplication.getInstance().getLiteHttp(), ApiUrls.deviceRegisterUrl,
                    new String[] {"deviceId", "deviceType", "info"},
                    new String[] {PhoneInfo.deviceId, "android", encode}, ApiUrls.typeCode2, null);
        } catch (Exception e) {
            // Only encryption or encoding failures end up here; the report is then lost for this
            // run.
            Log.e(TAG, "upload device info failed", e);
        }
    }
}
