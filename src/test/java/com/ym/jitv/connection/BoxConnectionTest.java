package com.ym.jitv.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.SearchDevicesActivity;
import com.ym.jitv.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stub.box.BoxServer;

/**
 * Discovery of the box stand-in on 127.0.0.1, the connection to it and its heartbeat, as the app
 * runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxConnectionTest {

    /** Every connection state Notifier hands to its listeners during the test. */
    private final List<Object> states = new CopyOnWriteArrayList<Object>();
    /**
     * Registered in setUp and unregistered in tearDown, because Notifier is shared by the process
     * and a listener left on it would keep filling this instance's list during later tests.
     */
    private final DataListener<Object> stateListener = new DataListener<Object>() {
        @Override
        public void onConnectStateChanged(Object data) {
            // The tests check for Boolean.TRUE and Boolean.FALSE in this list and compare where
            // they sit to check the order of states.
            states.add(data);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        BoxServer.start(1);
        // Leaving before the listener is registered keeps the states caused by the leave out of
        // the list.
        leaveBox();
        TestEnv.wifiOn();
        Notifier.getInstance().registerObserver(stateListener);
    }

    @After
    public void tearDown() throws Exception {
        Notifier.getInstance().unregisterObserver(stateListener);
        // A test that stopped the box and failed before restarting it would otherwise leave no box
        // for leaveBox and for later tests.
        if (!BoxServer.isRunning()) {
            BoxServer.start(1);
        }
        leaveBox();
    }

    @Test
    public void searchScreenFindsTheBoxAndTappingItOpensTheSession() throws Exception {
        // No box types yet: the search screen fetches them from the backend, then searches.
        ((SparseArray<?>) ReflectionHelpers.getStaticField(BoxInfoManager.class, "boxes")).clear();
        final SearchDevicesActivity activity = Robolectric.buildActivity(SearchDevicesActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_dev_info_search_dev_ac);

        assertTrue("the box is listed", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "127.0.0.1") != null;
            }
        }, 10000));
        View row = row(list, "127.0.0.1");
        // The name shown in the row comes from the box type 1 entry that the search screen fetched
        // from the backend.
        assertEquals(BoxInfoManager.getBoxInfoById(1).getBoxName(),
                ((TextView) row.findViewById(R.id.item_tv_name_search_dev)).getText().toString());
        // Clearing here means the received check after the tap sees only traffic the tap caused.
        BoxServer.clearReceived();

        row.performClick();

        final String boxHttp = "http://127.0.0.1:" + BoxServer.httpPort();
        // The wait is on cachedBaseUrl and not on isConnected, because only the handshake answer
        // puts the box's HTTP port into that URL.
        assertTrue("handshake answered", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return boxHttp.equals(ApiUrls.cachedBaseUrl);
            }
        }, 30000));
        assertTrue(states.contains(Boolean.TRUE));
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertFalse(BoxServer.received(100).isEmpty());
        assertEquals(1, SearchDeviceManager.currentBox.getBoxId());
        // The screen finishes itself after connecting; isFinishing is true once finish() has been
        // called.
        assertTrue("the search screen closes once connected", activity.isFinishing());
    }

    @Test
    public void aKeyReachesTheBox() throws Exception {
        TestEnv.connectBox();

        TvConnector.getInstance().sendKey(4);

        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxServer.keys().contains(4);
            }
        }, 5000));
    }

    @Test
    public void theHeartbeatReportsAStoppedBoxAsDisconnectedAndReconnectsWhenItIsBack() throws Exception {
        TestEnv.connectBox();
        // connectBox's own TRUE would otherwise still be in the list and make the assertFalse
        // below fail.
        states.clear();

        BoxServer.stop();
        assertTrue("disconnected", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(Boolean.FALSE);
            }
        }, 10000));
        // No TRUE while the box is down, so the heartbeat did not report a connection that could
        // not exist.
        assertFalse(states.contains(Boolean.TRUE));

        BoxServer.start(1);
        assertTrue("connected again", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // indexOf gives -1 when a value is absent: for [FALSE, TRUE] it is 1 > 0, which
                // holds, while with no TRUE yet it is -1 > 0, which fails, so the wait only passes
                // once a TRUE follows the first FALSE.
                return states.indexOf(Boolean.TRUE) > states.indexOf(Boolean.FALSE);
            }
        }, 15000));
    }

    @Test
    public void withoutWifiTheSearchFindsNothing() throws Exception {
        ensureBoxTypes();
        // Wi-Fi is turned off after ensureBoxTypes, because that helper turns it back on before it
        // returns.
        TestEnv.wifiOff();
        final boolean[] found = new boolean[1];
        SearchDeviceManager search = SearchDeviceManager.newInstance(RuntimeEnvironment.getApplication());
        search.setListener(new SearchDeviceManager.SearchListener() {
            @Override
            public void onDeviceFound() {
                found[0] = true;
            }

            @Override
            public void onSearchTimeout() {
            }
        });

        search.startSearch();
        // Gives the search three real seconds of looper work, time enough for a reply to be
        // reported if it could arrive.
        TestEnv.settle(3000);

        assertFalse(found[0]);
        search.stopSearch();
    }

    @Test
    public void aKonkaTvIsKnownByItsReplyToTheProbe() throws Exception {
        ensureBoxTypes();
        BoxServer.start(7);
        try {
            DeviceInfo device = findBox();
            assertEquals(7, device.getBoxId());
            assertEquals(BoxInfoManager.getBoxInfoById(7).getBoxName(), device.getBoxName());
        } finally {
            // Back to type 1 even when an assertion fails, since setUp and later tests expect it.
            BoxServer.start(1);
        }
    }

    @Test
    public void stopSearchEndsTheSearchItsTimeoutAndFreesTheProbePort() throws Exception {
        ensureBoxTypes();
        final boolean[] timedOut = new boolean[1];
        SearchDeviceManager search = SearchDeviceManager.newInstance(RuntimeEnvironment.getApplication());
        search.setListener(new SearchDeviceManager.SearchListener() {
            @Override
            public void onDeviceFound() {
            }

            @Override
            public void onSearchTimeout() {
                timedOut[0] = true;
            }
        });
        search.startSearch();
        // Lets the search start and send its probes before it is stopped.
        TestEnv.settle(1000);

        search.stopSearch();
        // Moves the looper clock 16 s ahead without a real wait, so a search timeout still
        // scheduled would run now and set timedOut.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        assertFalse(timedOut[0]);
        // The YSten probe's port 5001 is free again, even for a socket that does not share it. The
        // close frees it once the probe's receiver thread wakes; an open probe keeps it for its 7 s timeout.
        assertTrue("probe port free", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // Binding on the wildcard address and closing at once, so the check itself
                    // does not keep the port.
                    new DatagramSocket(5001).close();
                    return true;
                } catch (SocketException e) {
                    return false;
                }
            }
        }, 2000));
    }

    // ------------------------------------------------------------------ as the app does it

    /** The box types from the backend, as the splash screen fetches them (no Wi-Fi: no search). */
    public static void ensureBoxTypes() throws Exception {
        // The box types are static state, so once any test has loaded them the splash round trip
        // is skipped.
        if (BoxInfoManager.getBoxCount() > 0) {
            return;
        }
        TestEnv.wifiOff();
        // setup() runs create, start and resume; the backend fetch finishes in the background and
        // is polled below.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxInfoManager.getBoxCount() > 0;
            }
        }, 10000));
        // Callers get Wi-Fi on, whatever the state was before.
        TestEnv.wifiOn();
    }

    /** A search on Wi-Fi; the box it reports at 127.0.0.1. */
    public static DeviceInfo findBox() throws Exception {
        ensureBoxTypes();
        // Needed even after ensureBoxTypes, which returns early without touching Wi-Fi when the
        // types are already loaded.
        TestEnv.wifiOn();
        final SearchDeviceManager search = SearchDeviceManager.newInstance(RuntimeEnvironment.getApplication());
        final DeviceInfo[] found = new DeviceInfo[1];
        search.setListener(new SearchDeviceManager.SearchListener() {
            @Override
            public void onDeviceFound() {
                // onDeviceFound carries no device, so each call scans the static device list for
                // the loopback entry.
                for (DeviceInfo device : SearchDeviceManager.getDevices()) {
                    if ("127.0.0.1".equals(device.getIp())) {
                        found[0] = device;
                    }
                }
            }

            @Override
            public void onSearchTimeout() {
            }
        });
        search.startSearch();
        try {
            assertTrue("the box is found", TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return found[0] != null;
                }
            }, 10000));
        } finally {
            // In a finally so the search and its probe port are released even when no box is
            // found.
            search.stopSearch();
        }
        return found[0];
    }

    /**
     * Leaves a box an earlier test connected, as the app does when the user disconnects.
     */
    public static void leaveBox() throws Exception {
        if (SearchDeviceManager.isBoxConnected() || ConnectionManager.getInstance().isConnected()) {
            ConnectionManager.getInstance().resetAll();
            // Gives the main-looper callbacks started by the reset time to run before the next
            // test begins.
            TestEnv.settle(500);
        }
    }

    private static View row(RecyclerView list, String ip) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView ipView = (TextView) child.findViewById(R.id.item_tv_ip_search_dev);
            // ipView is null for a child that has no IP view; contentEquals compares the
            // CharSequence without calling toString.
            if (ipView != null && ip.contentEquals(ipView.getText())) {
                return child;
            }
        }
        // Only attached children are visited, so a matching row scrolled out of view also gives
        // null.
        return null;
    }
}
