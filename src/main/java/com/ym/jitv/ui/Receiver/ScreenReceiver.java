/*
 * Reacts to screen broadcasts by starting LockScreenActivity when the screen turns off. Nothing
 * happens unless NetworkUtils reports Wi-Fi connected; screen-on and user-present broadcasts are
 * only logged.
 */
package com.ym.jitv.ui.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.Common.util.NetworkUtils;

/**
 * 当屏幕关闭的时候弹出自定义锁屏界面
 *
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final String LOG_TAG = "ScreenReceiver";
    /**
     * 判断是否开启屏幕锁
     */
    private boolean isLocked;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (NetworkUtils.isWifiConnected(context)) {
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.d(LOG_TAG, "亮屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d(LOG_TAG, "锁屏");
                isLocked = SwitchPrefs.isLockScreenEnabled();
                // The lock screen opens only on screen-off, with the lock preference on and
                // AppConfig.isSessionOpen true.
                if (isLocked && AppConfig.isSessionOpen) {
                    // Whether another app is on top is passed to the lock screen as
                    // EXTRA_IS_BACKGROUND.
                    boolean isBackground = ImageUtils.isOtherAppOnTop(context);
                    Intent mIntent = new Intent(context, LockScreenActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // receiver context rather than from an activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.putExtra(LockScreenActivity.EXTRA_IS_BACKGROUND, isBackground);
                    context.startActivity(mIntent);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Log.d(LOG_TAG, "解锁");
            }
        }
    }

    /**
     * 获得唤醒锁
     */
    private void acquireWakeLock() {
        // Builds a wake lock that dims the screen and wakes the device on acquire; the lock is
        // created and acquired here without a timeout.
        PowerManager pm = (PowerManager) BaseApplication.getInstance().getSystemService(
                Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        mWakeLock.acquire();
    }
}
