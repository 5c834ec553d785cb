package com.ym.util;

import android.util.Log;

/**
 * 日志工具
 * Debug output (d, i, debug, verbose, print, log) is written only while debug is on; errors
 * (e, error) are always written. Calls without a tag use TAG.
 */
public class Logger {

    public static final String TAG = "jitv";

    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void verbose(String msg) {
        if (debug) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void print(String msg) {
        i(TAG, msg);
    }

    public static void log(String msg) {
        i(TAG, msg);
    }
}
