/*
 * Robolectric tests for the dialog that asks the user to install a player app on the TV box, and
 * for how box packets reach listeners. The stub box pushes packet 39 with an appName and
 * packageName over the connection that TestEnv.connectBox opens. MovieDetailActivity then shows an
 * IsInstallPlayDialog under the appName as fragment tag. Pressing its right button sends packet 40
 * back, which the stub records. The third test swaps the session's socket through reflection to
 * check that each packet still reaches listeners once.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ym.jitv.Http.socket.SocketClient;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.ui.Dialog.IsInstallPlayDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class IsInstallPlayDialogTest {

    @Test
    public void theBoxAsksForThePlayerAndTheRightButtonSendsTheAnswerBack() throws Exception {
        // The box must be connected before the activity is built, which openDetail does in that
        // order.
        final ActivityController<MovieDetailActivity> controller = openDetail();
        try {
            assertTrue(BoxServer.send(39, "{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\"}"));
            // The packet arrives on another thread, so the test polls for up to 15 s until a
            // fragment tagged with the packet's appName appears.
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return controller.get().getSupportFragmentManager().findFragmentByTag("九视影视") != null;
                }
            }, 15000));
            IsInstallPlayDialog dialog = (IsInstallPlayDialog) controller.get().getSupportFragmentManager().findFragmentByTag("九视影视");
            // The title text is built from the appName carried by packet 39.
            assertEquals("电视端需要安装九视影视",
                    ((TextView) dialog.getView().findViewById(R.id.tv_title_dialog)).getText().toString());


            // The answer must echo the packageName from the request so the box knows which app to
            // install.
            assertTrue(installAnswer(dialog).contains("\"packageName\":\"com.rendara.video\""));
        } finally {
            // This runs in finally so that a failed assertion still tears the activity down before
            // the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void twoRequestsInARowShowOneDialogWhoseAnswerIsTheLatest() throws Exception {
        final ActivityController<MovieDetailActivity> controller = openDetail();
        try {
            // The listener is registered before either send, so both packets are counted.
            final List<BasePacket> requests = delivered(39);
            BoxServer.send(39, "{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\",\"videoId\":\"1\"}");
            BoxServer.send(39, "{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\",\"videoId\":\"2\"}");
            // Waiting until both packets are delivered matters: checking the fragments after only
            // the first would pass even if the second added a dialog.
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return requests.size() == 2;
                }
            }, 15000));
            // A single fragment shows the second request reused the open dialog instead of
            // stacking a new one.
            assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
            IsInstallPlayDialog dialog = (IsInstallPlayDialog) controller.get().getSupportFragmentManager().findFragmentByTag("九视影视");
            // The answer carries videoId 2, so the dialog keeps the later request's data.
            assertTrue(installAnswer(dialog).contains("\"videoId\":\"2\""));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSessionWhoseSocketConnectsBeforeTheMainThreadGoesOnGetsEachBoxPacketOnce() throws Exception {
        TestEnv.connectBox();
        // The connection object is read before disconnecting, and its socket is replaced so the
        // next connectBox runs through this subclass.
        final SocketConnection connection = ReflectionHelpers.getField(ConnectionManager.getInstance(), "connection");
        ConnectionManager.getInstance().disconnect();
        // the next session's socket is up before the main thread returns from starting it
        ReflectionHelpers.setField(connection, "socket", new SocketClient() {
            boolean lagged;

            @Override
            public void connect(String ip, int port) {
                super.connect(ip, port);
                long end = System.currentTimeMillis() + 5000;
                while (!lagged && connection.getState() != SocketConnection.ConnectionState.CONNECTED
                        && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Set after the first call, so later connects on this socket return without
                // waiting.
                lagged = true;
            }
        });
        TestEnv.connectBox();
        final List<BasePacket> requests = delivered(39);
        assertTrue(BoxServer.send(39, "{\"appName\":\"九视影视\",\"packageName\":\"com.rendara.video\"}"));
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !requests.isEmpty();
            }
        }, 15000));
        // A duplicate delivery would arrive shortly after the first, so the test waits another 300
        // ms before requiring exactly one packet.
        TestEnv.settle(300);
        assertEquals(1, requests.size());
    }

    /** MovieDetailActivity on a detail page, with the box connected. */
    private static ActivityController<MovieDetailActivity> openDetail() throws Exception {
        TestEnv.connectBox();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.tvapp.example/jitvui/detail.html");
        return Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
    }

    /** Presses the dialog's 现在安装 and returns the answer (packet 40) that the box gets. */
    private static String installAnswer(IsInstallPlayDialog dialog) throws Exception {
        dialog.getView().findViewById(R.id.tv_right_com_dialog).performClick();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the stub until it has recorded a type 40 packet, then returns the first
                // one recorded.
                return !BoxServer.received(40).isEmpty();
            }
        }, 15000));
        return BoxServer.received(40).get(0);
    }

    /** The packets of this type that the app's listeners get from now on. */
    private static List<BasePacket> delivered(final int type) {
        // The list fills as packets arrive, so callers poll it with TestEnv.waitFor. The listener
        // filters on getControlType and ignores other packet types.
        final List<BasePacket> packets = new ArrayList<>();
        ConnectionManager.getInstance().addMessageListener(new MessageListener() {
            @Override
            public void onMessage(BasePacket packet) {
                if (packet.getControlType() == type) {
                    packets.add(packet);
                }
            }
        });
        return packets;
    }
}
