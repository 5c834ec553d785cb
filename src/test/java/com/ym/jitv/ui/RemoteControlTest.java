package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.control.BoxConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * Connects the box stand-in at 127.0.0.1 as the app does: DeviceAdapter's tap (currentBox,
     * TvConnector.connectBox, heartbeat "connected"), then the session opened as SearchDevicesActivity
     * does on "connected" (markConnected), until the handshake answer names the box's HTTP port.
     * Nothing when that box is connected already.
     */
    static void connectBox() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        if ("127.0.0.1".equals(SearchDeviceManager.currentBox.getIp()) && AppConfig.isRefreshing
                && ConnectionManager.getInstance().isConnected()
                && ApiUrls.cachedBaseUrl.endsWith(":" + BoxServer.httpPort())) {
            // tapping the box already connected changes nothing (DeviceAdapter)
            BoxServer.clearReceived();
            return;
        }
        if (SearchDeviceManager.isBoxConnected()) {
            ConnectionManager.getInstance().sendLeave();
        }
        DeviceInfo box = new DeviceInfo();
        box.setIp("127.0.0.1");
        box.setBoxId(BoxServer.playing());
        box.setBoxName("客厅盒子");
        AppConfig.isRefreshing = false;
        AppConfig.isSearching = false;
        AppConfig.isBoxScanning = false;
        TvConnector.firstBeat = true;
        SearchDeviceManager.currentBox = box;
        ApiUrls.cachedBaseUrl = "http://127.0.0.1:6378";
        TvConnector.getInstance().connectBox("127.0.0.1", box.getBoxId());
        assertTrue("heartbeat reports connected", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.isRefreshing;
            }
        }, 10000));
        BoxConnector.getConnection(box.getBoxId(), box.getIp()).markConnected();
        assertTrue("session and handshake", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionManager.getInstance().isConnected()
                        && ApiUrls.cachedBaseUrl.endsWith(":" + BoxServer.httpPort());
            }
        }, 10000));
        BoxServer.clearReceived();
    }

    /** Runs the main looper until the box has received these keys, then returns all it got. */
    static List<Integer> awaitKeys(final Integer... expected) throws Exception {
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxServer.keys().size() >= expected.length;
            }
        }, 5000);
        TestEnv.settle(200);
        return BoxServer.keys();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private NewControlActivity activity;

    @Before
    public void setUp() throws Exception {
        connectBox();
    }

    private NewControlActivity open(int pad) {
        RemindStatePrefs.saveControlType(RuntimeEnvironment.getApplication(), pad);
        activity = Robolectric.buildActivity(NewControlActivity.class).setup().get();
        return activity;
    }

    @Test
    public void dpadKeysReachTheBox() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        int[] ids = {R.id.tv_control_up_play_detail, R.id.tv_control_down_play_detail,
                R.id.tv_control_lift_play_detail, R.id.tv_control_right_play_detail, R.id.iv_ok_play_detail_control};
        for (int i = 0; i < ids.length; i++) {
            View key = activity.findViewById(ids[i]);
            touch(key, MotionEvent.ACTION_DOWN, 5, 5);
            TestEnv.settle(50);
            touch(key, MotionEvent.ACTION_UP, 5, 5);
            awaitKeys(new Integer[i + 1]);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), BoxServer.keys());
    }

    @Test
    public void swipeAndTapOnTheSlidePadReachTheBox() throws Exception {
        open(NewControlActivity.MODE_SLIDE);
        View pad = activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, cx, cy);
        touch(pad, MotionEvent.ACTION_MOVE, cx + pad.getWidth() / 4f, cy);
        touch(pad, MotionEvent.ACTION_UP, cx + pad.getWidth() / 4f, cy);
        awaitKeys(3);
        touch(pad, MotionEvent.ACTION_DOWN, cx, cy);
        touch(pad, MotionEvent.ACTION_UP, cx, cy);
        assertEquals(Arrays.asList(3, 4), awaitKeys(3, 4));
    }

    @Test
    public void volumeHomeBackMenuAndHardwareVolumeReachTheBox() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        int[] ids = {R.id.iv_volume_up_control_ac, R.id.iv_volume_down_control_ac, R.id.iv_control_home_control_ac,
                R.id.iv_control_back_control_ac, R.id.iv_control_menu_control_ac};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            awaitKeys(new Integer[i + 1]);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        awaitKeys(new Integer[6]);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Arrays.asList(7, 8, 5, 6, 10, 7, 8), awaitKeys(new Integer[7]));
    }
}
