package com.ym.jitv.ui.tiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/** Issue 14, job 1: the first-run search finds the box stand-in and connects by itself. */
@RunWith(RobolectricTestRunner.class)
public class TiroSearchTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestEnv.startHosts();
        BoxServer.start(1);
        TestEnv.wifiOn();
        phoneAt("127.0.0.2");
        SearchDeviceManager.getInstance(RuntimeEnvironment.getApplication()).clearDevices();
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
        assertEquals("127.0.0.1", SearchDeviceManager.currentBox.getIp());
        assertEquals(1, SearchDeviceManager.currentBox.getBoxId());
    }

    /**
     * The phone's own Wi-Fi address: discovery leaves the phone's address out of the neighbour
     * table, so with TestEnv's 127.0.0.1 the box stand-in there would never be probed.
     */
    static void phoneAt(String ip) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Runs the main looper with its clock moving, until the condition holds. */
    static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
