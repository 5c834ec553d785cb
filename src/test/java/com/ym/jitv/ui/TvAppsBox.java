package com.ym.jitv.ui;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.TestEnv;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.ConnectStateHandler;
import com.ym.jitv.connection.session.DeviceSearchCallback;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.control.BoxConnector;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/**
 * What the TV-app tests share: the box stand-in connected as the app connects a picked box
 * (DeviceAdapter's tap: currentBox, TvConnector.connectBox; then, once the heartbeat says
 * "connected", the session opens through DeviceSearchCallback, or SearchDevicesActivity's
 * BoxConnector.getConnection(...).markConnected()).
 */
final class TvAppsBox {

    private TvAppsBox() {
    }

    /** Connects the phone (Wi-Fi on) to the box stand-in; returns when the session is up. */
    static void connect() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        dropEarlierApplicationsListeners();
        final String ip = "127.0.0.1";
        final String base = "http://" + ip + ":" + BoxServer.httpPort();
        if (!ConnectionManager.getInstance().isConnected() || !ip.equals(SearchDeviceManager.currentBox.getIp())
                || !base.equals(ApiUrls.cachedBaseUrl)) {
            DeviceInfo box = new DeviceInfo();
            box.setIp(ip);
            box.setBoxId(BoxServer.playing());
            box.setBoxName("box stand-in");
            AppConfig.isRefreshing = false;
            AppConfig.isSearching = false;
            AppConfig.isBoxScanning = false;
            TvConnector.firstBeat = true;
            SearchDeviceManager.currentBox = box;
            ApiUrls.cachedBaseUrl = "http://" + ip + ":6378";
            TvConnector.getInstance().connectBox(ip, box.getBoxId());
            check(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppConfig.isRefreshing;
                }
            }, 20000), "heartbeat never said connected");
            // Off the search screen the app's DeviceSearchCallback opens the session on "connected";
            // on it, the search screen's own step does (markConnected).
            if (BaseApplication.getInstance().getActivity() instanceof SearchDevicesActivity) {
                BoxConnector.getConnection(box.getBoxId(), ip).markConnected();
            }
        }
        check(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionManager.getInstance().isConnected() && base.equals(ApiUrls.cachedBaseUrl);
            }
        }, 20000), "no session with the box (base " + ApiUrls.cachedBaseUrl + ")");
        BoxServer.clearReceived();
    }

    /**
     * Robolectric makes a new BaseApplication for every test, and each onCreate adds its
     * ConnectStateHandler and DeviceSearchCallback to the process-wide ConnectionManager and
     * Notifier, where a real process has one of each. With several, every reconnect opens several
     * sessions and every packet arrives more than once; only the newest of each is kept.
     */
    @SuppressWarnings("unchecked")
    private static void dropEarlierApplicationsListeners() {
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
     * The box's state as its stand-in keeps it (the "apps", "memory" and "playing" entries of its
     * shared state), to be put back with {@link #restore} after a test changed it.
     */
    @SuppressWarnings("unchecked")
    static Object[] snapshot() {
        Map<String, Object> shared = shared();
        List<Map<String, Object>> apps = (List<Map<String, Object>>) shared.get("apps");
        List<Map<String, Object>> appsCopy = new ArrayList<>();
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                appsCopy.add(new LinkedHashMap<>(app));
            }
        }
        Map<String, Object> memory = (Map<String, Object>) shared.get("memory");
        Map<String, Object> playing = (Map<String, Object>) shared.get("playing");
        synchronized (memory) {
            return new Object[]{appsCopy, new HashMap<>(memory), new HashMap<>(playing)};
        }
    }

    @SuppressWarnings("unchecked")
    static void restore(Object[] snapshot) {
        Map<String, Object> shared = shared();
        List<Map<String, Object>> apps = (List<Map<String, Object>>) shared.get("apps");
        synchronized (apps) {
            apps.clear();
            for (Map<String, Object> app : (List<Map<String, Object>>) snapshot[0]) {
                apps.add(java.util.Collections.synchronizedMap(new LinkedHashMap<>(app)));
            }
        }
        Map<String, Object> memory = (Map<String, Object>) shared.get("memory");
        memory.putAll((Map<String, Object>) snapshot[1]);
        Map<String, Object> playing = (Map<String, Object>) shared.get("playing");
        synchronized (playing) {
            playing.clear();
            playing.putAll((Map<String, Object>) snapshot[2]);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        return (Map<String, Object>) System.getProperties().get("stub.box.shared");
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }
}
