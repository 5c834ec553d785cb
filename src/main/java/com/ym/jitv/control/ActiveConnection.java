package com.ym.jitv.control;

import android.os.SystemClock;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.connection.ConnectionManager;

/**
 * The app's session with the TV service of the current box (SearchDeviceManager.currentBox, port
 * TvConnector.serverPort), and how a box type gets that service running when it does not answer.
 * BoxConnector.getConnection picks the subclass for the box type.
 */
public abstract class ActiveConnection {

    /**
     * 电视端组件开始安装
     */
    public interface InstallCallback {
        void onInstallStart();
    }

    /**
     * Null unless set; subclasses check before calling it.
     */
    protected InstallCallback installCallback;

    /**
     * Opens the session while on Wi-Fi. When the connect ends in ERROR the subclass restarts the
     * box's TV service and calls launchControl.
     */
    abstract void connectIfWifi();

    /**
     * Gets the TV service running on the box (installing it where the box type needs that) and
     * opens the control page.
     */
    public abstract void launchControl();

    /**
     * Runs before waiting for a freshly started TV service: a session left from an earlier attempt
     * is closed, and the session flag stays cleared until the new handshake sets it.
     */
    protected void prepareControl() {
        AppConfig.isSessionOpen = false;
        ConnectionManager.getInstance().disconnect();
    }

    /**
     * Blocks the calling thread. Each of up to tries rounds waits ms, then returns true if the
     * session is up, or tries to connect again. Gives up early when Wi-Fi or the box is gone.
     */
    protected boolean waitForConnection(int tries, int ms) {
        for (int i = 0; i < tries; i++) {
            SystemClock.sleep(ms);
            if (ConnectionManager.getInstance().isConnected()) {
                return true;
            }
            if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())
                    || !SearchDeviceManager.isBoxConnected()) {
                return false;
            }
            ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), TvConnector.serverPort);
        }
        return ConnectionManager.getInstance().isConnected();
    }

    /**
     * Opens the session again unless it is up. With launchOnError the attempt goes through
     * connectIfWifi, so a TV service that does not answer is restarted and launched; without it,
     * it is a plain connect while on Wi-Fi.
     */
    public void reconnect(boolean launchOnError) {
        if (ConnectionManager.getInstance().isConnected()) {
            return;
        }
        if (launchOnError) {
            connectIfWifi();
        } else if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
            ConnectionManager.getInstance().connect(SearchDeviceManager.currentBox.getIp(), TvConnector.serverPort);
        }
    }

    /**
     * The box answers again (heartbeat back to "connected"): the session follows it.
     */
    public void restoreConnection() {
        reconnect(true);
    }

    /**
     * The TV service does not fit this app's version: it is set up again on the box.
     */
    public void handleVersionMismatch() {
        launchControl();
    }

    /**
     * The box picked on a search screen answers: it becomes the one to reconnect to at the next
     * start (its MAC is saved), and the session is opened.
     */
    public void markConnected() {
        String mac = SearchDeviceManager.currentBox.getMac();
        if (mac != null) {
            RemindStatePrefs.saveLastMac(BaseApplication.getInstance(), mac);
        }
        reconnect(true);
    }
}
