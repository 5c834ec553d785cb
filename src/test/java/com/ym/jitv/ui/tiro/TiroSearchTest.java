package com.ym.jitv.ui.tiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.BoxInfoManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.ConnectStateHandler;
import com.ym.jitv.connection.session.DeviceSearchCallback;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.BoxConnectionTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/** The first-run search finds the box stand-in and connects by itself. */
@RunWith(RobolectricTestRunner.class)
public class TiroSearchTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        BoxServer.start(1);
        TestEnv.wifiOn();
        leaveBox();
        // Empties the found-device list, so the count of 1 checked later is the box found by this
        // test.
        SearchDeviceManager.getInstance(RuntimeEnvironment.getApplication()).clearDevices();
    }

    @After
    public void tearDown() throws Exception {
        leaveBox();
    }

    @Test
    public void skippingTheRecommendationsSearchesConnectsAndOpensTheSuccessScreen() throws Exception {
        TiroRecommendActivity recommend = Robolectric.buildActivity(TiroRecommendActivity.class).setup().get();
        recommend.findViewById(R.id.tv_skip_tiro_recommend_ac).performClick();
        Intent next = shadowOf(recommend).getNextStartedActivity();
        assertEquals(TiroSearchActivity.class.getName(), next.getComponent().getClassName());

        final TiroSearchActivity search = Robolectric.buildActivity(TiroSearchActivity.class, next).setup().get();
        assertEquals("（当前WIFI:jitv-test）",
                ((TextView) search.findViewById(R.id.tv_wifi_name_tiro_search_ac)).getText().toString());
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_search_tiro_search_ac);
        // A 20-second limit for the search to list the box; the connect that follows may take up
        // to 40 seconds.
        assertTrue("the box is listed", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        }, 20000));
        final Intent[] success = new Intent[1];
        assertTrue("connected by itself", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                success[0] = shadowOf(search).getNextStartedActivity();
                return success[0] != null;
            }
        }, 40000));
        assertEquals(TiroConnSuccessActivity.class.getName(), success[0].getComponent().getClassName());
        // The box server runs locally, so the search reports it at the loopback address.
        assertEquals("127.0.0.1", SearchDeviceManager.currentBox.getIp());
        assertEquals(1, SearchDeviceManager.currentBox.getBoxId());

        // After connecting, the ignore link still leads to the main screen.
        search.findViewById(R.id.tv_ignore_tiro_search_ac).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDisconnectOrALaterConnectOpensNoSecondSuccessScreen() throws Exception {
        ensureBoxTypes();
        TiroSearchActivity search = Robolectric.buildActivity(TiroSearchActivity.class).setup().get();
        TestEnv.connectBox();
        // The success screen is expected only once the connection is reported; the short settle
        // lets any second start happen before the check.
        assertTrue("the box's heartbeat is reported", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.isConnected;
            }
        }, 10000));
        TestEnv.settle(300);
        assertEquals(TiroConnSuccessActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // A simulated drop and reconnect through the Notifier must not start a second success
        // screen.
        Notifier.getInstance().notifyListeners(false);
        Notifier.getInstance().notifyListeners(true);
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ shared by the guide and capture tests

    /** The box types from the backend, as the first-run search loads them when none are known. */
    public static void ensureBoxTypes() throws Exception {
        // Both the count and the registry must be filled; if either is empty, the types are loaded
        // again.
        if (BoxInfoManager.getBoxCount() > 0 && BoxRegistry.getBoxes().size() > 0) {
            return;
        }
        // Wi-Fi is off while the search screen loads the types, and it is turned back on
        // afterward.
        TestEnv.wifiOff();
        ActivityController<TiroSearchActivity> search = Robolectric.buildActivity(TiroSearchActivity.class).setup();
        assertTrue("box types loaded", runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxInfoManager.getBoxCount() > 0;
            }
        }, 10000));
        // Destroying the screen removes its listeners, so they do not outlive this helper.
        search.pause().stop().destroy();
        TestEnv.wifiOn();
    }

    /** A search on Wi-Fi, as SearchDeviceManager runs it; the box it reports at 127.0.0.1. */
    public static DeviceInfo findBox() throws Exception {
        ensureBoxTypes();
        return BoxConnectionTest.findBox();
    }

    /**
     * One application's listeners, as in a real process. Robolectric makes a new BaseApplication
     * for every test, and each adds its ConnectStateHandler and DeviceSearchCallback to the
     * process-wide ConnectionManager and Notifier: only the newest of each is kept. Screens of
     * earlier tests (never destroyed) are taken off both, as their onDestroy would.
     */
    @SuppressWarnings("unchecked")
    public static void oneApplication() {
        // The listener lists are private, so they are read by reflection. Each list is copied
        // first, because removing listeners changes the real list during the loop.
        Object connection = ReflectionHelpers.getField(ConnectionManager.getInstance(), "connection");
        List<StateListener> states = new ArrayList<>((List<StateListener>) ReflectionHelpers.getField(connection, "stateListeners"));
        boolean newest = true;
        // The loop walks from the end, treating the last handler as the newest. For example,
        // [handler A, an activity, handler B] keeps B, then removes the activity and A.
        for (int i = states.size() - 1; i >= 0; i--) {
            StateListener l = states.get(i);
            // Activities and fragments are removed from the state listeners; the data observers
            // below drop only activities.
            if (l instanceof Activity || l instanceof Fragment || (l instanceof ConnectStateHandler && !newest)) {
                ConnectionManager.getInstance().removeStateListener(l);
            } else if (l instanceof ConnectStateHandler) {
                newest = false;
            }
        }
        List<DataListener> observers = new ArrayList<>((List<DataListener>) ReflectionHelpers.getField(Notifier.getInstance(), "listeners"));
        newest = true;
        for (int i = observers.size() - 1; i >= 0; i--) {
            DataListener l = observers.get(i);
            if (l instanceof Activity || (l instanceof DeviceSearchCallback && !newest)) {
                Notifier.getInstance().unregisterObserver(l);
            } else if (l instanceof DeviceSearchCallback) {
                newest = false;
            }
        }
    }

    /** Leaves the box, as the app does when the user disconnects. */
    public static void leaveBox() throws Exception {
        oneApplication();
        SearchDeviceManager.getInstance(RuntimeEnvironment.getApplication()).stopSearch();
        // Resets only when a box is connected, then waits 500 ms for the disconnect to take
        // effect.
        if (SearchDeviceManager.isBoxConnected()) {
            ConnectionManager.getInstance().resetAll();
            TestEnv.settle(500);
        }
    }

    /** Runs the main looper with its clock moving, until the condition holds. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round moves the looper's clock forward by 100 ms, so posted and delayed tasks
            // run even though the real time passed is shorter.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked at least once, so a timeout of 0 still tests it once.
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            // The deadline uses wall-clock time, while each round moves the looper's clock a set
            // 100 ms.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The short real sleep gives background threads, such as network I/O, time to run
            // between rounds.
            Thread.sleep(20);
        }
    }
}
