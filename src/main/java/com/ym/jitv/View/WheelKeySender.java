package com.ym.jitv.View;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;

import java.util.Arrays;

/**
 * 方向轮按键发送
 * Sends the keys of a wheel's zones (top, left, down, right and the centre handle) over the game
 * socket, in the frames JitvButtonView uses: "@serial#key#0,0,0$", or "@serial#key#time#0,0,0$"
 * when the wheel groups its keys (canGroup 1). As on a button, a zone's click key goes out when
 * the zone is let go; with doubleClick 1 a release of the same zones within dbTime ms of the one
 * before sends the double-click key instead; with longPress 1 a zone held for lpTime ms sends the
 * long-press key, and its release then sends nothing. A diagonal presses two zones at once.
 * Used on the UI thread only.
 */
class WheelKeySender {

    static final int TOP = 0;
    static final int LEFT = 1;
    static final int DOWN = 2;
    static final int RIGHT = 3;
    static final int CENTER = 4;

    private final String logTag;
    private final int[] clickKeys = new int[5];
    private final int[] doubleClickKeys = new int[5];
    private final int[] longPressKeys = new int[5];
    private int doubleClick = 0;
    private int dbTime = 50;
    private int longPress = 0;
    private int lpTime = 50;
    private int canGroup = 0;

    private int[] pressedZones = new int[0];
    private int[] lastReleasedZones = new int[0];
    private long lastReleaseTime = 0;
    private boolean longPressSent = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressSent = true;
            sendKeys(longPressKeys, pressedZones);
        }
    };

    WheelKeySender(String logTag) {
        this.logTag = logTag;
    }

    void setZoneKeys(int zone, int clickKey, int doubleClickKey, int longPressKey) {
        clickKeys[zone] = clickKey;
        doubleClickKeys[zone] = doubleClickKey;
        longPressKeys[zone] = longPressKey;
    }

    void setModes(int doubleClick, int dbTime, int longPress, int lpTime, int canGroup) {
        this.doubleClick = doubleClick;
        this.dbTime = dbTime;
        this.longPress = longPress;
        this.lpTime = lpTime;
        this.canGroup = canGroup;
    }

    /**
     * Presses the given zones. Pressing the zones already held does nothing; other zones first let
     * go of the held ones.
     */
    void press(int... zones) {
        if (Arrays.equals(zones, pressedZones)) {
            return;
        }
        release();
        pressedZones = zones;
        longPressSent = false;
        if (longPress == 1 && zones.length > 0) {
            handler.postDelayed(longPressTask, lpTime);
        }
    }

    /**
     * Lets go of the held zones and sends their click or double-click keys.
     */
    void release() {
        if (pressedZones.length == 0) {
            return;
        }
        handler.removeCallbacks(longPressTask);
        long now = System.currentTimeMillis();
        if (!longPressSent) {
            if (doubleClick == 1 && Arrays.equals(pressedZones, lastReleasedZones)
                    && now - lastReleaseTime < dbTime) {
                sendKeys(doubleClickKeys, pressedZones);
            } else {
                sendKeys(clickKeys, pressedZones);
            }
        }
        lastReleasedZones = pressedZones;
        lastReleaseTime = now;
        pressedZones = new int[0];
        longPressSent = false;
    }

    private void sendKeys(int[] keys, int[] zones) {
        long time = System.currentTimeMillis();
        for (int zone : zones) {
            String command;
            if (canGroup == 1) {
                command = "@" + DeviceInfo.deviceSerial + "#" + keys[zone] + "#" + time + "#0,0,0$";
            } else {
                command = "@" + DeviceInfo.deviceSerial + "#" + keys[zone] + "#0,0,0$";
            }
            send(logTag, command);
        }
    }

    /**
     * Sends one command over the game socket; nothing goes out before the game connection is up
     * (AppConfig.isGameConnected).
     */
    static void send(String logTag, String command) {
        Log.i(logTag, command);
        if (AppConfig.isGameConnected && AppConfig.gameSocket != null) {
            AppConfig.gameSocket.send(command.getBytes());
        }
    }
}
