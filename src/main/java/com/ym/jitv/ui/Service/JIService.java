package com.ym.jitv.ui.Service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ym.jitv.ui.Receiver.ScreenReceiver;

/**
 * 后台服务：运行期间注册 ScreenReceiver，屏幕关闭时由它打开锁屏遥控界面。
 * SCREEN_ON/SCREEN_OFF are only delivered to receivers registered in code, which is why the
 * receiver lives here and not in the manifest. Started by SplashActivity and MainActivity; the
 * second start finds it running and changes nothing.
 */
public class JIService extends Service {

    private ScreenReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
