/*
 * Stand-in for the TV-box control SDK com.rendara.tvhelper.TvHelper (not served by any
 * registry). Only the members the app calls. The real SDK talks each box brand's own remote
 * protocol; this stand-in keeps one link to the box's TV service (port 25852) and speaks the
 * app's frame format there: four big-endian ints (0, control type, total length, body length)
 * and a JSON body. Keys go out as type 102 {"keyCode":k}; the heartbeat is a ping (type 37) that
 * the box answers with a ping. Every call returns 0 on success and -1 on failure, as TvConnector
 * reads them.
 */
package com.rendara.tvhelper;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class TvHelper {

    /** The box's TV service, TvConnector.serverPort on the app side. */
    private static final int SERVICE_PORT = 25852;
    private static final int TYPE_PING = 37;
    private static final int TYPE_KEY = 102;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int REPLY_TIMEOUT = 2000;

    private static Socket socket;
    private static DataInputStream in;
    private static OutputStream out;

    /**
     * The SDK's own set-up; the stand-in has nothing to set up.
     */
    public static int auth(Context context) {
        return 0;
    }

    /**
     * Opens the link to the box at ip, closing any earlier one. A box that does not answer makes
     * the call wait out the connect timeout before it returns -1, as a real connect attempt does.
     */
    public static synchronized int connect(int boxId, String ip, String connectType) {
        close();
        if (ip == null || ip.length() == 0) {
            return -1;
        }
        long start = System.currentTimeMillis();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip, SERVICE_PORT), CONNECT_TIMEOUT);
            s.setSoTimeout(REPLY_TIMEOUT);
            socket = s;
            in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            return 0;
        } catch (IOException e) {
            long left = CONNECT_TIMEOUT - (System.currentTimeMillis() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            return -1;
        }
    }

    /**
     * Checks that the box answers on the new link.
     */
    public static synchronized int sendInitData() {
        return ping();
    }

    public static synchronized int sendKeyEvent(int keyCode) {
        return write(TYPE_KEY, "{\"keyCode\":" + keyCode + "}") ? 0 : -1;
    }

    /**
     * Asks the box at ip whether its TV service is up (a link to it can be opened); the box runs
     * the service itself.
     */
    public static int open9itvServer(int boxId, String ip) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, SERVICE_PORT), CONNECT_TIMEOUT);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 0 while the box answers the ping, -1 when the link is gone or the answer does not come in
     * time.
     */
    public static synchronized int headtBeat() {
        return ping();
    }

    public static synchronized int disconnect() {
        close();
        return 0;
    }

    private static int ping() {
        if (!write(TYPE_PING, "{}")) {
            return -1;
        }
        try {
            // Frames of other types are skipped until the ping answer arrives.
            while (true) {
                in.readInt();
                int type = in.readInt();
                in.readInt();
                int bodyLength = in.readInt();
                if (bodyLength < 0) {
                    throw new IOException("bad frame");
                }
                byte[] body = new byte[bodyLength];
                in.readFully(body);
                if (type == TYPE_PING) {
                    return 0;
                }
            }
        } catch (SocketTimeoutException e) {
            close();
            return -1;
        } catch (IOException e) {
            close();
            return -1;
        }
    }

    private static boolean write(int type, String json) {
        if (socket == null) {
            return false;
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        frame.putInt(0);
        frame.putInt(type);
        frame.putInt(16 + body.length);
        frame.putInt(body.length);
        frame.put(body);
        try {
            out.write(frame.array());
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    private static void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        in = null;
        out = null;
    }
}
