package com.ym.jitv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.ConnectStateHandler;
import com.ym.jitv.connection.session.DeviceSearchCallback;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.control.BoxConnector;
import com.ym.jitv.ui.SearchDevicesActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;
import stub.box.BoxServer;

/**
 * What the tests share: the hosts on 127.0.0.1 (backend replacement, TV box stand-in), the phone's
 * Wi-Fi as Robolectric's shadows report it, and waiting on the main looper.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the backend replacement and the box stand-in, once per JVM. */
    public static BackendServer startHosts() {
        BackendServer backend = BackendServer.start();
        if (!BoxServer.isRunning()) {
            BoxServer.start();
        }
        return backend;
    }

    /**
     * Robolectric makes a new BaseApplication for every test, and each onCreate adds its
     * ConnectStateHandler and DeviceSearchCallback to the process-wide ConnectionManager and
     * Notifier, where a real process has one of each. With several, every reconnect opens several
     * sessions and every packet arrives more than once; only the newest of each is kept.
     */
    @SuppressWarnings("unchecked")
    public static void dropEarlierApplicationsListeners() {
        Object connection = ReflectionHelpers.getField(ConnectionManager.getInstance(), "connection");
        List<StateListener> states = new ArrayList<>((List<StateListener>) ReflectionHelpers.getField(connection, "stateListeners"));
        boolean newest = true;
        for (int i = states.size() - 1; i >= 0; i--) {
            if (states.get(i) instanceof ConnectStateHandler) {
                if (!newest) {
                    ConnectionManager.getInstance().removeStateListener(states.get(i));
                }
                newest = false;
            }
        }
        List<DataListener> observers = new ArrayList<>((List<DataListener>) ReflectionHelpers.getField(Notifier.getInstance(), "listeners"));
        newest = true;
        for (int i = observers.size() - 1; i >= 0; i--) {
            if (observers.get(i) instanceof DeviceSearchCallback) {
                if (!newest) {
                    Notifier.getInstance().unregisterObserver(observers.get(i));
                }
                newest = false;
            }
        }
    }

    /**
     * Connects the phone (Wi-Fi on) to the box stand-in at 127.0.0.1 as a tap on its row in
     * DeviceAdapter does (leave to a box connected before, currentBox, TvConnector.connectBox); once
     * the heartbeat says "connected" the session opens through DeviceSearchCallback, or on the search
     * screen through its own step (markConnected). Returns when the handshake answer names the box's
     * HTTP port, with what the box received cleared; a box connected so already is kept.
     */
    public static void connectBox() throws Exception {
        startHosts();
        wifiOn();
        dropEarlierApplicationsListeners();
        final String ip = "127.0.0.1";
        final String base = "http://" + ip + ":" + BoxServer.httpPort();
        if (!ip.equals(SearchDeviceManager.currentBox.getIp()) || !AppConfig.isConnected
                || !ConnectionManager.getInstance().isConnected() || !base.equals(ApiUrls.cachedBaseUrl)) {
            if (SearchDeviceManager.isBoxConnected() || ConnectionManager.getInstance().isConnected()) {
                ConnectionManager.getInstance().sendLeave();
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return !ConnectionManager.getInstance().isConnected();
                    }
                }, 5000);
            }
            DeviceInfo box = new DeviceInfo();
            box.setIp(ip);
            box.setBoxId(BoxServer.playing());
            box.setBoxName("客厅盒子");
            AppConfig.isConnected = false;
            AppConfig.wasConnected = false;
            AppConfig.isBoxScanning = false;
            TvConnector.firstBeat = true;
            SearchDeviceManager.currentBox = box;
            ApiUrls.cachedBaseUrl = "http://" + ip + ":6378";
            TvConnector.getInstance().connectBox(ip, box.getBoxId());
            assertTrue("heartbeat reports connected", waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppConfig.isConnected;
                }
            }, 20000));
            if (BaseApplication.getInstance().getActivity() instanceof SearchDevicesActivity) {
                BoxConnector.getConnection(box.getBoxId(), ip).markConnected();
            }
        }
        assertTrue("session and handshake", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionManager.getInstance().isConnected() && base.equals(ApiUrls.cachedBaseUrl);
            }
        }, 20000));
        BoxServer.clearReceived();
    }

    /** The phone on a Wi-Fi network whose address is 127.0.0.1. */
    public static void wifiOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(info).setSSID("\"jitv-test\"");
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** No Wi-Fi: the active network is mobile data. */
    public static void wifiOff() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.DISCONNECTED));
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    /** A network as the platform makes it, with its type name (the app compares "WIFI"). */
    private static NetworkInfo network(int type, String typeName, NetworkInfo.DetailedState state) {
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** Runs the main looper until the condition holds; false when the time ran out. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, letting background work report back. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
