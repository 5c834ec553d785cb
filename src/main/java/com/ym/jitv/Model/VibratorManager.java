/*
 * Fetches the system Vibrator on first use and caches it in a static field; the private
 * constructor prevents instances.
 */
package com.ym.jitv.Model;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动（单例）
 */
public class VibratorManager {

    private VibratorManager(){

    }

    private static Vibrator vibrator;

    /**
     * Only the first caller's context is used to look up the service, and later calls return the
     * cached object.
     */
    public static Vibrator getInstace(Context context){
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

}
