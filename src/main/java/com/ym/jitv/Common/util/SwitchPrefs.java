/*
 * Reads and writes on/off switches in the app's default SharedPreferences, fetched from
 * AppConfig.mContext on each call, so that context must be set first. Every key reads as true
 * until something stores false. Each named getter reads one key field and gives the same result as
 * getBoolSetting with that key.
 */
package com.ym.jitv.Common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ym.jitv.Common.AppConfig;

public class SwitchPrefs {
    public static String lockScreenKey = "LOCKSCREEN";
    public static String newNoticeKey = "NEWNOTICE";
    public static String voiceRemindKey = "VOICEREMIND";
    public static String vibratorKey = "VIBRATOR";
    public static String voiceKey = "VOICE";
    public static String shakeKey = "SHAKE";
    /**
     * Cleared to false as a side effect of isVoiceRemindEnabled; nothing in this class sets it to
     * true.
     */
    public static boolean voiceRemindHandled = false;

    public static boolean getBoolSetting(String name){
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        boolean on = mSharedPrefsHelper.getBoolean(name, true);
        return on;
    }

    public static void putBoolSetting(String name, boolean on){
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor mEditHelper = mSharedPrefsHelper.edit();
        mEditHelper.putBoolean(name, on);
        // commit blocks until the value is saved, and the success flag it returns is discarded
        // here.
        mEditHelper.commit();
    }

    public static boolean isLockScreenEnabled() {
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);

        boolean lockScreenOn = mSharedPrefsHelper.getBoolean(lockScreenKey, true);
        return lockScreenOn;
    }

    public static boolean isNewNoticeEnabled() {
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);

        boolean newNoticeOn = mSharedPrefsHelper.getBoolean(newNoticeKey, true);
        return newNoticeOn;
    }

    public static boolean isVoiceRemindEnabled() {
        // Every call resets voiceRemindHandled before reading, even when the switch is off.
        voiceRemindHandled = false;
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        boolean lockScreenOn = mSharedPrefsHelper.getBoolean(voiceRemindKey, true);
        return lockScreenOn;
    }

    public static boolean isVibratorEnabled() {
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        boolean vibratorOn = mSharedPrefsHelper.getBoolean(vibratorKey, true);
        return vibratorOn;
    }

    public static boolean isVoiceEnabled() {
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        boolean voiceOn = mSharedPrefsHelper.getBoolean(voiceKey, true);
        return voiceOn;
    }

    public static boolean isShakeEnabled() {
        SharedPreferences mSharedPrefsHelper = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        boolean shakeOn = mSharedPrefsHelper.getBoolean(shakeKey, true);
        return shakeOn;
    }


}
