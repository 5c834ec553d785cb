/*
 * Tests MainActivity's start-up and its network banner against the stub backend and box. The
 * package-private static helpers are shared with other tests to reset global state between runs.
 * noBox rebuilds the SearchDeviceManager singleton, tells the box the phone is leaving if
 * connected, and clears currentBox and AppConfig.isConnected. leave first waits out the activity's
 * auto-connect threads, then calls noBox. tearDown runs leave after every test, so a late
 * auto-connect cannot connect the box during a later test.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.R;
import com.ym.jitv.StartApp;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.ui.Fragment.FragmentMy;
import com.ym.jitv.ui.Fragment.FragmentSearch;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.Fragment.ReFragmentHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        MainActivityTest.leave();
    }

    /**
     * No box: the way MainActivity leaves it when it goes (currentBox back to a blank device). The
     * search manager is made anew, as in a new process: the one an earlier test made holds that
     * test's application, whose network state this test does not set.
     */
    static void noBox() throws Exception {
        ReflectionHelpers.setStaticField(SearchDeviceManager.class, "instance", null);
        SearchDeviceManager.getInstance(RuntimeEnvironment.getApplication()).clearDevices();
        // A leave packet is sent only on a live connection.
        if (ConnectionManager.getInstance().isConnected()) {
            ConnectionManager.getInstance().sendLeave();
        }
        SearchDeviceManager.currentBox = new DeviceInfo();
        AppConfig.isConnected = false;
    }

    /**
     * What a test that made a main screen leaves: its auto-connect attempts over (a later one would
     * connect the box in the next test) and no box.
     */
    static void leave() throws Exception {
        autoConnectDone();
        noBox();
    }

    /** Waits out MainActivity's four auto-connect attempts (about 2, 4, 6 and 8 s after it starts). */
    static void autoConnectDone() throws Exception {
        // Threads are matched by class name, and each join waits up to 12 s; threads that have
        // already ended return at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("MainActivity$AutoConnectThread")) {
                thread.join(12000);
            }
        }
        StartApp.runFor(50);
    }

    @Test
    public void startWithTiroShowsFourTabsChecksTokenAndUpdateConnectsToTheBoxAndOpensTheRemote() throws Exception {
        BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        noBox();
        // A cached login with a token is saved before launch, so the start-up token check has a
        // token to send and can clear it when the backend rejects it.
        UserLogin stale = new UserLogin();
        stale.mobile = "13800000000";
        stale.token = "stale-token";
        stale.login = true;
        UserLoginCache.getInstance().saveLogin(stale);
        // The count is taken before launch, so the later comparison sees only the checks this
        // launch made.
        int updateChecks = backend.requests("/getLatestVersion.action").size();
        File tiro = StartApp.tiroFile();
        // The tiro file exists only while launch runs and is deleted in finally, even if launch
        // fails.
        tiro.createNewFile();
        final MainActivity main;
        try {
            main = (MainActivity) StartApp.launch();
        } finally {
            tiro.delete();
        }

        assertTrue(main.getFragment(0) instanceof ReFragmentHome);
        assertTrue(main.getFragment(1) instanceof FragmentUpnpPhone);
        assertTrue(main.getFragment(2) instanceof FragmentSearch);
        assertTrue(main.getFragment(3) instanceof FragmentMy);
        assertTrue(StartApp.texts(main.findViewById(R.id.rg_main)).containsAll(
                java.util.Arrays.asList("看", "投屏", "搜", "我")));

        // The token check sends the cached token as userToken.
        assertEquals("stale-token", backend.lastRequest("/validateToken.action").get("userToken"));
        assertTrue("an invalid token logs the user out", StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserLoginCache.getInstance().getCurrentLogin().token == null;
            }
        }, 5000));
        assertTrue(backend.requests("/getLatestVersion.action").size() > updateChecks);

        assertTrue("auto-connect to the one box found", StartApp.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "127.0.0.1".equals(SearchDeviceManager.currentBox.getIp()) && AppConfig.isConnected;
            }
        }, 15000));

        // The rb_picture tab does not switch fragments; it starts NewControlActivity, the remote.
        main.findViewById(R.id.rb_picture).performClick();
        Intent remote = shadowOf(main).getNextStartedActivity();
        assertEquals(NewControlActivity.class.getName(), remote.getComponent().getClassName());
    }

    @Test
    public void noWifiShowsTheBannerAndBackTwiceExits() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        StartApp.noUpdatePrompt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.top_not_conn_wifi);
        assertEquals(View.GONE, banner.getVisibility());

        // The banner reacts to the connectivity broadcast, so the broadcast is sent after the
        // stub's wifi is turned off.
        TestEnv.wifiOff();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartApp.runFor(50);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // On the rb_me tab the banner is hidden even while wifi stays off.
        main.findViewById(R.id.rb_me).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        TestEnv.wifiOn();

        // The first back press only arms the exit; the second finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
