// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// SDK's logger as the app's WeixinMessageBuilder calls it; lines go to android.util.Log.
package com.umeng.socialize.utils;

import com.umeng.socialize.Config;

public class Log {

    /** Logged only when Config.DEBUG is on. */
    public static void d(String msg) {
        if (Config.DEBUG) {
            android.util.Log.d(Config.LOGTAG.trim(), String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        android.util.Log.e(Config.LOGTAG.trim(), String.valueOf(msg));
    }
}
