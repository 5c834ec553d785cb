/*
 * Static getters and setters over two SharedPreferences files. "update" holds the forced-update
 * flag, the update version code and name, and the download URL, while "plugin" holds the plugin
 * version code. Mode 0 is MODE_PRIVATE, and each setter opens a fresh editor and commits
 * synchronously.
 */
package com.ym.jitv.Common.base;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {
    // 命名空间
    private static final String UPDATE_PREF = "update";
    private static final String PLUGIN_PREF = "plugin";
    // 是否强制升级
    private static final String KEY_MUST_UPDATE = "ismustupdate";
    private static final String KEY_UPDATE_VERSION_CODE = "update_versionCode";
    private static final String KEY_UPDATE_VERSION_NAME = "update_versionName";
    private static final String KEY_UPDATE_DOWNLOAD_URL = "update_downloadurl";
    private static final String KEY_PLUGIN_VERSION_CODE = "plugin_versionCode";

    /**
     * 设置是否强制升级
     */
    public static boolean setMustUpdate(Context context, boolean mustUpdate) {
        SharedPreferences.Editor sp = context.getSharedPreferences(UPDATE_PREF, 0).edit();
        sp.putBoolean(KEY_MUST_UPDATE, mustUpdate);

        // Returns the commit result, so the caller can see whether the write reached storage; the
        // other setters discard it.
        return sp.commit();
    }

    /**
     * 是否强制升级
     */
    public static boolean isMustUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREF, 0);
        // Returns false when nothing has been stored.
        return sp.getBoolean(KEY_MUST_UPDATE, false);
    }

    public static void setUpdateVersionCode(Context context, int updateVersionCode) {
        // commit writes on the calling thread, so calling this from the main thread blocks it
        // until the write ends.
        context.getSharedPreferences(UPDATE_PREF, 0).edit().putInt(KEY_UPDATE_VERSION_CODE, updateVersionCode).commit();
    }

    public static int getUpdateVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREF, 0);
        // Returns -1 when nothing is stored, so an unset value can be told apart from a stored one
        // as long as -1 itself is never saved.
        return sp.getInt(KEY_UPDATE_VERSION_CODE, -1);
    }

    public static void setUpdateVersionName(Context context, String updateVersionName) {
        context.getSharedPreferences(UPDATE_PREF, 0).edit().putString(KEY_UPDATE_VERSION_NAME, updateVersionName).commit();
    }

    public static String getUpdateVersionName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREF, 0);
        // Returns null when no name has been stored.
        return sp.getString(KEY_UPDATE_VERSION_NAME, null);
    }

    public static void setUpdateDownloadUrl(Context context, String updateDownloadUrl) {
        context.getSharedPreferences(UPDATE_PREF, 0).edit().putString(KEY_UPDATE_DOWNLOAD_URL, updateDownloadUrl).commit();
    }

    public static String getUpdateDownloadUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREF, 0);
        return sp.getString(KEY_UPDATE_DOWNLOAD_URL, null);
    }

    public static void setPluginVersionCode(Context context, int pluginVersionCode) {
        // Stored in the separate "plugin" file, away from the update keys; the getter returns -1
        // when it is unset, like the update version code.
        context.getSharedPreferences(PLUGIN_PREF, 0).edit().putInt(KEY_PLUGIN_VERSION_CODE, pluginVersionCode).commit();
    }

    public static int getPluginVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PLUGIN_PREF, 0);
        return sp.getInt(KEY_PLUGIN_VERSION_CODE, -1);
    }


}
