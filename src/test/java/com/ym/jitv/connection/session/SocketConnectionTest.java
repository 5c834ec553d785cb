package com.ym.jitv.connection.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.ym.jitv.TestEnv;
import com.ym.jitv.a.d.download.AppRemovedEvent;
import com.ym.jitv.a.d.download.PlaybackEvent;
import com.ym.jitv.packet.BasePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    @Test
    public void framesArrivingInOneChunkAreDecodedByTypeAndUnknownTypesSkipped() throws Exception {
        // Port 0 picks a free port and backlog 1 allows a single pending connection; connect then
        // uses getLocalPort.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List<BasePacket> packets = new CopyOnWriteArrayList<BasePacket>();
        SocketConnection connection = listening(packets);
        try {
            connection.connect("127.0.0.1", server.getLocalPort());
            Socket box = server.accept();
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            chunk.write(frame(16, "{\"isPlaying\":true,\"appId\":\"4\"}"));
            // Its body must be skipped by its stated length, or the frame after it would be read
            // from the wrong offset.
            chunk.write(frame(99, "{\"unknown\":1}"));
            chunk.write(frame(27, "{\"packageName\":\"com.rendara.browser\",\"appName\":\"电视浏览器\"}"));
            OutputStream out = box.getOutputStream();
            out.write(chunk.toByteArray());
            out.flush();

            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return packets.size() >= 2;
                }
            }, 5000));
            // After two packets have been seen, this waits a little longer so that a late third
            // packet would make the exact count fail.
            TestEnv.settle(200);
            assertEquals(2, packets.size());
            PlaybackEvent playback = (PlaybackEvent) packets.get(0);
            assertEquals(16, playback.getControlType());
            assertTrue(playback.isPlaying());
            assertEquals("4", playback.getAppId());
            AppRemovedEvent removed = (AppRemovedEvent) packets.get(1);
            assertEquals("com.rendara.browser", removed.getPackageName());
            assertEquals("电视浏览器", removed.getAppName());
            box.close();
        } finally {
            connection.disconnect();
            server.close();
        }
    }

    @Test
    public void aFrameSplitAcrossTwoReadsIsDecoded() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final List<BasePacket> packets = new CopyOnWriteArrayList<BasePacket>();
        SocketConnection connection = listening(packets);
        try {
            connection.connect("127.0.0.1", server.getLocalPort());
            Socket box = server.accept();
            byte[] whole = frame(27, "{\"packageName\":\"com.rendara.browser\",\"appName\":\"电视浏览器\"}");
            OutputStream out = box.getOutputStream();
            // Ten bytes end inside the 16-byte header, so the reader first sees an incomplete
            // header.
            out.write(whole, 0, 10);
            out.flush();
            // The pause lets the first part be read on its own before the rest is written.
            TestEnv.settle(300);
            out.write(whole, 10, whole.length - 10);
            out.flush();

            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !packets.isEmpty();
                }
            }, 5000));
            assertEquals("com.rendara.browser", ((AppRemovedEvent) packets.get(0)).getPackageName());
            box.close();
        } finally {
            connection.disconnect();
            server.close();
        }
    }

    /** A connection on the main looper that collects every packet it decodes. */
    private static SocketConnection listening(final List<BasePacket> packets) {
        // Listener calls are posted to the main looper, which TestEnv.waitFor and settle run.
        SocketConnection connection = new SocketConnection(new Handler(Looper.getMainLooper()));
        connection.addMessageListener(new MessageListener() {
            @Override
            public void onMessage(BasePacket packet) {
                packets.add(packet);
            }
        });
        return connection;
    }

    /** A frame as the box writes it: 0, type, total length, body length, JSON body. */
    private static byte[] frame(int type, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        // ByteBuffer writes big-endian, and the total length includes the header: for
        // {"unknown":1}, which is 13 bytes, the header is 0, 99, 29, 13.
        frame.putInt(0).putInt(type).putInt(16 + body.length).putInt(body.length).put(body);
        // array() returns the whole backing array, which is exactly 16 plus the body length
        // because the allocation matches.
        return frame.array();
    }
}
