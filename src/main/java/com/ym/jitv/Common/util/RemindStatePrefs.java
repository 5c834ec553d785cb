/*
 * Reads and writes small settings, each through its own named SharedPreferences file in private
 * mode. Setters use apply, so the write reaches disk asynchronously while later reads in the
 * process see the new value at once. When a key is missing, the getters return "0", false, null,
 * 0, 0 and false respectively.
 */
package com.ym.jitv.Common.util;

import android.content.Context;

public class RemindStatePrefs {
    private static final String REMIND_STATE_KEY = "TYPE_REMIND_STATE";

    private static final String REMIND_PREFS_FILE = "saveRemindState";

    public static void saveRemindState(Context context, String state) {
        context.getSharedPreferences(REMIND_PREFS_FILE,Context. MODE_PRIVATE).edit().putString(REMIND_STATE_KEY, state).apply();
    }

    /**
     * 读取提醒状态，默认为 "0"
     * @param context
     * @return
     */
    public static String getRemindState(Context context) {
        return context.getSharedPreferences(REMIND_PREFS_FILE, Context.MODE_PRIVATE).getString(REMIND_STATE_KEY,"0");
    }

    //---------- 播放详情页面引导-------------------//
    private static final String GUIDE_PREFS = "guide";
    private static final String KEY_PLAY_DETAIL_GUIDE = "play_detail_guide";
    public static void setPlayDetailGuide(Context context,boolean show){
        context.getSharedPreferences(GUIDE_PREFS,Context. MODE_PRIVATE).edit().putBoolean(KEY_PLAY_DETAIL_GUIDE, show).apply();
    }

    public static boolean isPlayDetailGuideShown(Context context) {
        // Reads back exactly what setPlayDetailGuide stored, and false before any call.
        return context.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PLAY_DETAIL_GUIDE, false);
    }

    //--- 保存最后一次连接设备的mac ---//
    private static final String mac_prefs = "last_conn";
    private static final String mac_key = "last_mac";
    public static void saveLastMac(Context context,String last_mac){
        context.getSharedPreferences(mac_prefs,Context. MODE_PRIVATE).edit().putString(mac_key, last_mac).apply();
    }

    public static String getLastMac(Context context) {
        // Gives null until saveLastMac has run, so callers must handle a missing value.
        return context.getSharedPreferences(mac_prefs, Context.MODE_PRIVATE).getString(mac_key, null);
    }

    //-- 保存arp表 删除时间  --//

    private static final String arp_delete_prefs = "time";

    public static void saveArpDeleteTime(Context context,long last_del_time){
        // The key "del_arp" is written inline here and must match the one getArpDeleteTime reads.
        context.getSharedPreferences(arp_delete_prefs,Context. MODE_PRIVATE).edit().putLong("del_arp", last_del_time).apply();
    }

    public static long getArpDeleteTime(Context context) {
        return context.getSharedPreferences(arp_delete_prefs, Context.MODE_PRIVATE).getLong("del_arp", 0);
    }

    //--- 遥控器类型 ---//

    private static final String control_infos_prefs = "control";

    public static void saveControlType(Context context,int last_type){
        // Control type and the volume flag share the "control" file under separate keys, so
        // clearing that file resets both.
        context.getSharedPreferences(control_infos_prefs,Context. MODE_PRIVATE).edit().putInt("control_type", last_type).apply();
    }

    public static int getControlType(Context context) {
        return context.getSharedPreferences(control_infos_prefs, Context.MODE_PRIVATE).getInt("control_type", 0);
    }

    //--- 音量控制开关 ---//

    public static void setControlVolume(Context context,boolean control_from_box){
        context.getSharedPreferences(control_infos_prefs,Context. MODE_PRIVATE).edit().putBoolean("control_volume", control_from_box).apply();
    }

    public static boolean isControlVolumeEnabled(Context context) {
        return context.getSharedPreferences(control_infos_prefs, Context.MODE_PRIVATE).getBoolean("control_volume", false);
    }


}
