/*
 * Opens NewControlActivity against a connected box and checks which key codes BoxServer records
 * for each pad gesture, on-screen button and hardware key, and in what order. Gestures are fed as
 * raw MotionEvents through touch and swipe. awaitKeys waits until BoxServer holds at least a given
 * number of keys, so every assertion compares the whole list the box reports. The pad is stored
 * through RemindStatePrefs before the activity is built. Tests that change shared state, such as
 * SearchDeviceManager.currentBox or the box's playback, restore it in finally blocks, and tearDown
 * takes the activity down.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.a.d.message.PlayEntryMessage;
import com.ym.jitv.ui.Fragment.CtrlSlideFragment;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /** Runs the main looper until the box has received count keys, then returns all it got. */
    static List<Integer> awaitKeys(final int count) throws Exception {
        // The timeout result is ignored; callers assert on the returned list, so a shortfall shows
        // up as a wrong list rather than as a bare timeout.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxServer.keys().size() >= count;
            }
        }, 5000);
        // The extra 200 ms lets any surplus key arrive, so a duplicate send appears in the list
        // instead of slipping past the assertion.
        TestEnv.settle(200);
        return BoxServer.keys();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the coordinates are in the
        // view's own space because the event goes straight to v.dispatchTouchEvent.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the pool once dispatched.
        e.recycle();
    }

    private ActivityController<NewControlActivity> controller;
    private NewControlActivity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.connectBox();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // controller stays null only when a test failed before opening the activity.
            controller.pause().stop().destroy();
        }
    }

    private NewControlActivity open(int pad) {
        // The pad must be saved before the activity is built because the activity picks its pad at
        // creation; open() without an argument keeps whatever was saved last.
        RemindStatePrefs.saveControlType(RuntimeEnvironment.getApplication(), pad);
        return open();
    }

    private NewControlActivity open() {
        controller = Robolectric.buildActivity(NewControlActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Advances the main looper's clock step by step (the pads repeat on posted delays). */
    private static void hold(long millis) throws Exception {
        // 150 ms of holding is three 50 ms looper steps, each followed by 20 ms of real time so
        // work on other threads can deliver keys between steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void swipe(View pad, float dx, float dy) throws Exception {
        // Starting at the centre keeps a move of a quarter of the width inside the pad.
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, cx, cy);
        touch(pad, MotionEvent.ACTION_MOVE, cx + dx, cy + dy);
        touch(pad, MotionEvent.ACTION_UP, cx + dx, cy + dy);
        TestEnv.settle(100);
    }

    @Test
    public void dpadKeysReachTheBox() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        int[] ids = {R.id.tv_control_up_play_detail, R.id.tv_control_down_play_detail,
                R.id.tv_control_lift_play_detail, R.id.tv_control_right_play_detail, R.id.iv_ok_play_detail_control};
        // Each key is pressed, released and awaited before the next, so the list order follows the
        // array: up, down, left, right and OK give 0 to 4.
        for (int i = 0; i < ids.length; i++) {
            View key = activity.findViewById(ids[i]);
            touch(key, MotionEvent.ACTION_DOWN, 5, 5);
            TestEnv.settle(50);
            touch(key, MotionEvent.ACTION_UP, 5, 5);
            awaitKeys(i + 1);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), BoxServer.keys());
    }

    @Test
    public void swipeAndTapOnTheSlidePadReachTheBox() throws Exception {
        open(NewControlActivity.MODE_SLIDE);
        View pad = activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
        // A quarter-width move right sends 3 (right); the zero-length swipe that follows counts as
        // a tap and sends 4, the same code as the OK key.
        swipe(pad, pad.getWidth() / 4f, 0);
        awaitKeys(1);
        swipe(pad, 0, 0);
        assertEquals(Arrays.asList(3, 4), awaitKeys(2));
    }

    @Test
    public void volumeButtonsHomeBackMenuHardwareVolumeAndVolumeStripReachTheBox() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        int[] ids = {R.id.iv_volume_up_control_ac, R.id.iv_volume_down_control_ac, R.id.iv_control_home_control_ac,
                R.id.iv_control_back_control_ac, R.id.iv_control_menu_control_ac};
        // The buttons are expected to send 7, 8, 5, 6 and 10: volume up, volume down, home, back
        // and menu, in that order.
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            awaitKeys(i + 1);
        }
        // The hardware volume keys send the same codes as the on-screen volume buttons, 7 and 8.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        awaitKeys(6);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        awaitKeys(7);
        // the volume strip: right is up, left is down
        View strip = activity.findViewById(R.id.view_slide_voice_control_ac);
        swipe(strip, strip.getWidth() / 4f, 0);
        awaitKeys(8);
        swipe(strip, -strip.getWidth() / 4f, 0);
        assertEquals(Arrays.asList(7, 8, 5, 6, 10, 7, 8, 7, 8), awaitKeys(9));
    }

    @Test
    public void quickKeysReachTheBoxOnceEachAndInOrder() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        // the key tasks queue behind work still running on AsyncTask's serial executor
        final CountDownLatch busy = new CountDownLatch(1);
        // This task holds the serial executor until busy is counted down, so all three clicks
        // queue their sends behind it; the box must then get 7, 5 and 10 once each, in click
        // order.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 5-second cap releases the executor even if the test fails before
                    // countDown.
                    busy.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        activity.findViewById(R.id.iv_volume_up_control_ac).performClick();
        activity.findViewById(R.id.iv_control_home_control_ac).performClick();
        activity.findViewById(R.id.iv_control_menu_control_ac).performClick();
        busy.countDown();
        assertEquals(Arrays.asList(7, 5, 10), awaitKeys(3));
    }

    // ------------------------------------------------------------------ rules the pads rest on

    @Test
    public void heldDpadKeyRepeatsEvery150msOthersWaitAndReleaseStops() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        View up = activity.findViewById(R.id.tv_control_up_play_detail);
        touch(up, MotionEvent.ACTION_DOWN, 5, 5);
        TestEnv.settle(100);
        // another key pressed while one is held is ignored
        touch(activity.findViewById(R.id.tv_control_down_play_detail), MotionEvent.ACTION_DOWN, 5, 5);
        // The first 0 is sent on the press itself; each further 150 ms of looper time adds one
        // repeat, bringing the count to 4.
        for (int i = 2; i <= 4; i++) {
            hold(150);
            awaitKeys(i);
        }
        touch(up, MotionEvent.ACTION_UP, 5, 5);
        // If release did not stop the repeats, 600 ms more would add about four keys; the list
        // must stay at four.
        hold(600);
        TestEnv.settle(300);
        assertEquals(Arrays.asList(0, 0, 0, 0), BoxServer.keys());
    }

    @Test
    public void swipesMapToDirectionsAndAShortDominantMoveSendsNothing() throws Exception {
        open(NewControlActivity.MODE_SLIDE);
        View pad = activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
        // A quarter of the width is far beyond the swipe threshold of width / 14.
        float far = pad.getWidth() / 4f;
        // Up, down, left and right must send 0, 1, 2 and 3 in that order.
        swipe(pad, 0, -far);
        awaitKeys(1);
        swipe(pad, 0, far);
        awaitKeys(2);
        swipe(pad, -far, 0);
        awaitKeys(3);
        swipe(pad, far, 0);
        awaitKeys(4);
        // along one axis but short of the threshold (width / 14): no key, and no tap either
        swipe(pad, pad.getWidth() / 30f, 0);
        TestEnv.settle(300);
        assertEquals(Arrays.asList(0, 1, 2, 3), BoxServer.keys());
    }

    @Test
    public void aRunOfFiveSwipesRightRepeatsUntilTheFingerLifts() throws Exception {
        runOfFiveSwipesRightEndedBy(MotionEvent.ACTION_UP);
    }

    @Test
    public void aCancelledRunOfSwipesStopsRepeating() throws Exception {
        runOfFiveSwipesRightEndedBy(MotionEvent.ACTION_CANCEL);
    }

    private void runOfFiveSwipesRightEndedBy(int end) throws Exception {
        open(NewControlActivity.MODE_SLIDE);
        View pad = activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
        // The integer division makes this 32 px on a 420 px pad, 2 px over the threshold, so each
        // MOVE counts as a new swipe right; starting at x = step, six steps end at 192 px, inside
        // the pad.
        float step = pad.getWidth() / 14 + 2;
        float x = step;
        float y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 5; i++) {
            x += step;
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
            TestEnv.settle(40);
        }
        // Five moves are followed by at least eight keys while the finger stays down, which is
        // only possible if repeating has started.
        awaitKeys(8);
        touch(pad, end, x, y);
        TestEnv.settle(300);
        // Keys are counted 300 ms after the end event; 600 ms later the count must not have grown.
        int sent = BoxServer.keys().size();
        TestEnv.settle(600);
        List<Integer> keys = BoxServer.keys();
        assertTrue("the run repeats: " + keys, keys.size() >= 8);
        assertEquals("no repeat after the run ends", sent, keys.size());
        // Every key in the run must be 3 (right).
        assertEquals(Collections.nCopies(keys.size(), 3), keys);
    }

    @Test
    public void withNoBoxAKeyOpensTheDevicePopupAndSendsNothing() throws Exception {
        DeviceInfo box = SearchDeviceManager.currentBox;
        // An empty DeviceInfo leaves no box to send to; the saved box is put back in finally so
        // later tests still have one.
        SearchDeviceManager.currentBox = new DeviceInfo();
        try {
            open(NewControlActivity.MODE_TRADITION);
            activity.findViewById(R.id.iv_control_home_control_ac).performClick();
            TestEnv.settle(300);
            // The popup is read from the activity's private searchPop field.
            SearchControlPop pop = ReflectionHelpers.getField(activity, "searchPop");
            assertTrue(pop.isShowing());
            assertTrue(BoxServer.keys().isEmpty());
            // Dismissed here so the popup is not still showing when tearDown takes the activity
            // down.
            pop.dismiss();
        } finally {
            SearchDeviceManager.currentBox = box;
        }
    }

    @Test
    public void theChosenPadIsRememberedForTheNextOpening() throws Exception {
        open(NewControlActivity.MODE_TRADITION);
        assertNotNull(activity.findViewById(R.id.tv_control_up_play_detail));
        // The switch turns the tradition pad into the slide pad, and the activity stores that
        // choice, so open() with no pad argument brings the slide pad back.
        activity.findViewById(R.id.iv_switch_control_ac).performClick();
        TestEnv.settle(100);
        assertNotNull(activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr));
        // The first instance is taken down before the second is built; tearDown then takes down
        // the second.
        controller.pause().stop().destroy();
        open();
        assertNotNull(activity.findViewById(R.id.iv_ctrl_ctrl_slide_fr));
        assertNull(activity.findViewById(R.id.tv_control_up_play_detail));
    }

    @Test
    public void theSlidePadHintFollowsTheBoxPlaybackState() throws Exception {
        open(NewControlActivity.MODE_SLIDE);
        final TextView hint = (TextView) activity.findViewById(R.id.tv_info_ctrl_slide_fr);
        assertEquals("上下左右滑动选择，点击确定", hint.getText().toString());
        try {
            // something starts playing on the box (app 4, live channels): it reports 16
            PlayEntryMessage play = new PlayEntryMessage();
            play.appId = "4";
            play.packageName = "com.rendara.video";
            play.videoId = "1";
            // The play request goes to BoxServer, which reports its playback state back; the hint
            // is polled for up to 5 seconds until it shows the live-channel text.
            ConnectionManager.getInstance().send(play);
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "上下滑动切换频道，点击查看菜单".equals(hint.getText().toString());
                }
            }, 5000));
        } finally {
            // the box back to its data (nothing playing); the app forgets the playback state
            BoxServer.stop();
            BoxServer.start();
            // These static fields keep the playback state after the activity is gone, so they are
            // reset here for later tests.
            AppConfig.isTvPlaying = false;
            AppConfig.playMode = CtrlSlideFragment.MODE_NONE;
        }
    }
}
