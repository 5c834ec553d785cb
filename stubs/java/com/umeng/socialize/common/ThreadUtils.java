// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: runs a
// task on the main thread, as the app's WeixinAuthHelper and the stand-in's ShareAction call it.
package com.umeng.socialize.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mainHandler;

    /** Runs the task at once when called on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(task);
        }
    }
}
