/*
 * Runs the game controller flow from the page to the box. Before each test, openGame starts the
 * hosts, the UDP game receiver and a session with the box at 127.0.0.1. It then opens the game web
 * page, calls the page bridge's startup with a game JSON, catches the GameControlActivity intent
 * that follows and waits until its pane holds eight controls. Each test feeds touch events into a
 * control's touch layer and waits until the box's recorded game commands hold the expected string,
 * shaped "@" serial "#" code "#" three comma-separated fields "$". closeGame destroys the pad,
 * then the page.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.DeviceInfo;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Http.net.UdpGameReceiver;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.View.ControllerHandleView;
import com.ym.jitv.View.DirectionWheelView;
import com.ym.jitv.View.JitvButtonView;
import com.ym.jitv.View.KeyWheelView;
import com.ym.jitv.View.SlideHandleView;
import com.ym.jitv.View.WheelKeyView;
import com.ym.jitv.connection.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/**
 * The game pad: the game page opens the shooting game on the box stand-in, the box
 * announces its game port, GameControlActivity builds the backend's pane, and each control's
 * command reaches the box over the game socket.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadTest {

    /**
     * The package the startup JSON names; the box's first message of kind 23 must contain it.
     */
    private static final String GAME = "com.syhd.customshotview";
    private static final String PANE =
            "https://www.tvportal.example/jitvui/action/game/pane.action?packageName=" + GAME;

    private ActivityController<NextUrlActivity> page;
    private ActivityController<GameControlActivity> pad;
    /**
     * The pad's game pane, set once the activity is built; controls() searches its direct children
     * only.
     */
    private FrameLayout pane;

    @Before
    public void openGame() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        // What SplashActivity reads at start: the phone's serial that every command carries.
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        // SplashActivity starts the receiver at launch; one receiver serves the whole run.
        UdpGameReceiver receiver = UdpGameReceiver.getInstance(10033);
        // getInstance hands back the one receiver for the run, so isAlive keeps it from being
        // started a second time.
        if (!receiver.isAlive()) {
            receiver.startReceiving();
        }
        // The box picked as DeviceAdapter picks it, and its session opened as ActiveConnection does.
        com.ym.jitv.Common.device.DeviceInfo box = new com.ym.jitv.Common.device.DeviceInfo();
        box.setIp("127.0.0.1");
        box.setBoxId(BoxServer.playing());
        SearchDeviceManager.currentBox = box;
        // The connection manager is shared by every test, so a session left open by an earlier
        // test is reused.
        if (!ConnectionManager.getInstance().isConnected()) {
            ConnectionManager.getInstance().connect("127.0.0.1", TvConnector.serverPort);
        }
        assertTrue("session with the box", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConnectionManager.getInstance().isConnected();
            }
        }, 10000));

        Intent web = new Intent(RuntimeEnvironment.getApplication(), NextUrlActivity.class);
        web.putExtra("url", "https://www.tvportal.example/jitvui/page/Play/newgame.html");
        page = Robolectric.buildActivity(NextUrlActivity.class, web).setup();
        // Clears the box's message log and the queued started activities, so later checks see only
        // what startup causes.
        BoxServer.clearReceived();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The game page's "open" button: the bridge's startup with the game and its pane.
        JitvAppClass bridge = ReflectionHelpers.getField(page.get(), "jitvAppClass");
        bridge.startup("{\"id\":\"603\",\"name\":\"射击大师\",\"pageName\":\"" + GAME + "\",\"edition\":3,"
                + "\"version\":\"0.3\",\"small\":31457280,\"type\":\"game\",\"panelUrl\":\"" + PANE + "\"}");

        // A one-element array lets the anonymous Callable keep the intent it finds, since it can
        // capture only final locals.
        final Intent[] started = new Intent[1];
        assertTrue("GameControlActivity started after the box announced its port", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Drains the started-activity queue and skips other intents; later polls keep
                // draining until a GameControlActivity intent arrives or 10 s pass.
                while (next != null && started[0] == null) {
                    if (GameControlActivity.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                return started[0] != null;
            }
        }, 10000));
        pad = Robolectric.buildActivity(GameControlActivity.class, started[0]).setup();
        pane = (FrameLayout) pad.get().findViewById(R.id.gamepane);
        // Background, two buttons, three wheels, a slide and a joystick.
        assertTrue("pane built", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pane.getChildCount() == 8;
            }
        }, 10000));
    }

    @After
    public void closeGame() {
        if (pad != null) {
            pad.pause().stop().destroy();
        }
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void openingTheGameShowsThePaneControls() {
        // Exactly one message of kind 23 reached the box, and it names the game package.
        assertEquals(1, BoxServer.received(23).size());
        assertTrue(BoxServer.received(23).get(0).contains(GAME));
        assertEquals(2, controls(JitvButtonView.class).size());
        assertEquals(1, controls(ControllerHandleView.class).size());
        assertEquals(1, controls(DirectionWheelView.class).size());
        assertEquals(1, controls(WheelKeyView.class).size());
        assertEquals(1, controls(KeyWheelView.class).size());
        assertEquals(1, controls(SlideHandleView.class).size());
        assertTrue("game socket up", AppConfig.isGameConnected);
    }

    @Test
    public void buttonTapSendsItsKey() throws Exception {
        tap(touchLayer(controls(JitvButtonView.class).get(0)), 10, 10);
        awaitCommand("@" + DeviceInfo.deviceSerial + "#23#0,0,0$");
    }

    @Test
    public void aButtonWhoseJsonLacksItsFunctionsTakesATap() throws Exception {
        // A button built from JSON with only a width. The test passes if the tap throws nothing.
        JitvButtonView button = new JitvButtonView(pad.get(), new org.json.JSONObject("{\"baseInfo\":{\"customViewWidth\":40}}"));
        pane.addView(button);
        tap(touchLayer(button), 10, 10);
    }

    @Test
    public void joystickMoveSendsScaledPosition() throws Exception {
        View layer = touchLayer(controls(ControllerHandleView.class).get(0));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 30));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 50));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 50));
        // The box's 320x180 screen, announced with the port, over the phone's display.
        int x = 60 * 320 / AppConfig.phoneScreenWidth;
        int y = 50 * 180 / AppConfig.phoneScreenHeight;
        assertTrue(x > 0 && y > 0);
        awaitCommand("@" + DeviceInfo.deviceSerial + "#30#" + x + "," + y + ",0$");
        // A drag is no tap: the pane's tap key (31) does not follow it.
        TestEnv.settle(100);
        for (String command : BoxServer.gameCommands()) {
            assertFalse(command, command.contains("#31#"));
        }
    }

    @Test
    public void joystickTapsSendTheTapThenTheDoubleTapKey() throws Exception {
        View layer = touchLayer(controls(ControllerHandleView.class).get(0));
        tap(layer, 60, 60);
        awaitCommandPrefix("@" + DeviceInfo.deviceSerial + "#31#");
        // A second tap on the same spot right after the first is expected to send code 32 instead
        // of 31.
        tap(layer, 60, 60);
        awaitCommandPrefix("@" + DeviceInfo.deviceSerial + "#32#");
    }

    @Test
    public void wheelDirectionSendsItsKey() throws Exception {
        View cover = touchLayer(controls(DirectionWheelView.class).get(0));
        // Right of the centre of the 120-dp wheel.
        tap(cover, 115, 60);
        awaitCommand("@" + DeviceInfo.deviceSerial + "#22#0,0,0$");
    }

    @Test
    public void wheelTapAboveTheCentreSendsOnlyUp() throws Exception {
        View cover = touchLayer(controls(DirectionWheelView.class).get(0));
        // Taps 5 px from the top on the vertical centre line. The scan after it checks that code
        // 22, which the right-side tap sends, was not sent as well.
        tap(cover, cover.getWidth() / 2f, 5);
        awaitCommand("@" + DeviceInfo.deviceSerial + "#19#0,0,0$");
        TestEnv.settle(200);
        for (String command : BoxServer.gameCommands()) {
            assertFalse(command, command.contains("#22#"));
        }
    }

    @Test
    public void textInputSendsTheTextBase64() throws Exception {
        tap(touchLayer(controls(JitvButtonView.class).get(1)), 10, 10);
        TestEnv.settle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("text input dialog", dialog);
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("你好");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text is the phone's default-charset bytes in Base64 with DEFAULT flags,
        // which end in a newline, so the command carries that newline too.
        String base64 = new String(Base64.encode("你好".getBytes(), Base64.DEFAULT));
        awaitCommand("@" + DeviceInfo.deviceSerial + "#25#" + base64 + ",0,0$");
    }

    // ------------------------------------------------------------------ helpers

    private <T extends View> List<T> controls(Class<T> type) {
        // Keeps the pane's direct children of the type in child order, so get(0) is the first such
        // child.
        List<T> found = new ArrayList<>();
        for (int i = 0; i < pane.getChildCount(); i++) {
            if (type.isInstance(pane.getChildAt(i))) {
                found.add(type.cast(pane.getChildAt(i)));
            }
        }
        return found;
    }

    /** The control's transparent touch layer: its last child. */
    private static View touchLayer(ViewGroup control) {
        // For a control with no children the index is -1.
        return control.getChildAt(control.getChildCount() - 1);
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both the current uptime, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * A tap is a down and an up at the same point, with no move between.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    /**
     * Depth-first search of the dialog's view tree; returns the first EditText found, or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls for up to 5 s for any recorded command that starts with the prefix, for commands whose
     * fields vary.
     */
    private static void awaitCommandPrefix(final String prefix) throws Exception {
        boolean arrived = TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String command : BoxServer.gameCommands()) {
                    if (command.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
        assertTrue("box got " + prefix + "..., has " + BoxServer.gameCommands(), arrived);
    }

    /**
     * Needs an exact match within 5 s; the failure message lists every command the box got.
     */
    private static void awaitCommand(final String command) throws Exception {
        boolean arrived = TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BoxServer.gameCommands().contains(command);
            }
        }, 5000);
        assertTrue("box got " + command + ", has " + BoxServer.gameCommands(), arrived);
    }
}
