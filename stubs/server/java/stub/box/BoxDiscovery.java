/*
 * Part of the TV box stand-in (see BoxServer): how the app's search (Common.SearchDeviceManager)
 * finds the box. Only the played type's way answers, so one box type is found. Replies go to the
 * probe's source address and port, and only to loopback addresses.
 */
package stub.box;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The kinds ("discovery" in box.json's types):
 * tcp — a TCP connect to the type's port (the backend's box list) succeeds;
 * findsp — the JSON probe {"cmd":"FINDSP",...} on UDP 1980 gets {"cmd":"FINDSP","param":"{servicesName,version}"};
 * konka — the 12-byte probe on UDP 8000/8066 gets a 12-byte header of type 0x2ff and the text "@p...";
 * split — the Anymote probe on UDP 9101 gets "anymote | name | port";
 * shijia — the YSten probe on UDP 5000 gets a ShiJia packet whose body is the int 0x10000001;
 * amlogic — "amlogic-client-request-connect" on UDP 7001 gets "amlogic-client-request-connect-yes?";
 * none — nothing answers.
 */
final class BoxDiscovery {

    private static final int SHIJIA_START = -1412567041;
    private static final int SHIJIA_END = -74566;
    private static final String SHIJIA_SERVICE = "com.ysten.istouch.server.service.NetworkService";
    private static final String SHIJIA_CLIENT = "com.ysten.istouch.client.screenmoving.application.MainApplication";

    private final BoxServer box;
    private final JsonObject type;
    private final List<DatagramSocket> udp = new ArrayList<>();
    private ServerSocket tcp;
    private volatile boolean open = true;

    BoxDiscovery(BoxServer box) {
        this.box = box;
        this.type = box.typeEntry();
    }

    void open() throws IOException {
        String kind = BoxServer.string(type, "discovery");
        switch (kind) {
            case "tcp":
                openTcp(box.typePort());
                break;
            case "findsp":
                listen(1980);
                listen(1979);
                break;
            case "konka":
                listen(8000);
                listen(8066);
                break;
            case "split":
                listen(9101);
                break;
            case "shijia":
                listen(5000);
                break;
            case "amlogic":
                listen(7001);
                break;
            default:
                break;
        }
    }

    void close() {
        open = false;
        for (DatagramSocket s : udp) {
            s.close();
        }
        udp.clear();
        BoxServer.closeQuietly(tcp);
    }

    /**
     * The port of a TCP-found type takes connections and closes them. The TV service, HTTP and
     * capture ports listen already.
     */
    private void openTcp(int port) throws IOException {
        if (port == 0 || port == (Integer) box.info().get("servicePort")
                || port == (Integer) box.info().get("httpPort")
                || (box.play == 1 && port == (Integer) box.info().get("capturePort"))) {
            return;
        }
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(InetAddress.getByName(BoxServer.LOOPBACK), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (open) {
                    try {
                        Socket s = tcp.accept();
                        s.close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "box-stub-probe-" + port);
        t.setDaemon(true);
        t.start();
    }

    private void listen(int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(BoxServer.LOOPBACK), port));
        udp.add(socket);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (open) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    byte[] data = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                    byte[] reply = answer(data);
                    if (reply != null && packet.getAddress().isLoopbackAddress()) {
                        try {
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }
        }, "box-stub-probe-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** The reply to one probe datagram, null when it is not this type's probe. */
    private byte[] answer(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8).trim();
        switch (BoxServer.string(type, "discovery")) {
            case "findsp":
                return findsp(text);
            case "konka":
                return konka(data);
            case "split":
                if (text.startsWith("discover _anymote._tcp")) {
                    return ("anymote | " + BoxServer.string(type, "name") + " | "
                            + (type.has("port") ? type.get("port").getAsInt() : 0)).getBytes(StandardCharsets.UTF_8);
                }
                return null;
            case "shijia":
                return shijia(data);
            case "amlogic":
                if ("amlogic-client-request-connect".equals(text)) {
                    return "amlogic-client-request-connect-yes?".getBytes(StandardCharsets.UTF_8);
                }
                return null;
            default:
                return null;
        }
    }

    private byte[] findsp(String text) {
        if (!text.startsWith("{")) {
            return null;
        }
        try {
            JsonObject probe = JsonParser.parseString(text).getAsJsonObject();
            if (!"FINDSP".equals(BoxServer.string(probe, "cmd")) || !"search".equals(BoxServer.string(probe, "type"))) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("servicesName", BoxServer.string(type, "servicesName"));
        param.addProperty("version", BoxServer.string(type, "version"));
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", "FINDSP");
        reply.addProperty("param", param.toString());
        reply.addProperty("type", "reply");
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The probe: shorts 0x0D, 0x70, int 0, shorts 5, 0x100, then the phone model. */
    private byte[] konka(byte[] data) {
        if (data.length < 12) {
            return null;
        }
        ByteBuffer probe = ByteBuffer.wrap(data);
        if (probe.getShort() != 0x0D || probe.getShort() != 0x70) {
            return null;
        }
        byte[] info = BoxServer.string(type, "info").getBytes(StandardCharsets.UTF_8);
        ByteBuffer reply = ByteBuffer.allocate(12 + info.length);
        reply.putShort((short) 0x2ff);
        reply.putShort((short) 0x70);
        reply.putInt(0);
        reply.putShort((short) 0x5);
        reply.putShort((short) 0x100);
        reply.put(info);
        return reply.array();
    }

    /**
     * The YSten probe (start tag, version 1, crc, number, then length-prefixed client, service and
     * body, the body being the int 1) gets the ShiJia reply with body 0x10000001.
     */
    private byte[] shijia(byte[] data) {
        try {
            ByteBuffer probe = ByteBuffer.wrap(data);
            if (probe.getInt() != SHIJIA_START || probe.getInt() != 1) {
                return null;
            }
            probe.getInt();
            probe.getInt();
            for (int field = 0; field < 2; field++) {
                int length = probe.getInt();
                probe.position(probe.position() + length);
            }
            if (probe.getInt() != 4 || probe.getInt() != 1) {
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        byte[] src = SHIJIA_SERVICE.getBytes(StandardCharsets.UTF_8);
        byte[] dst = SHIJIA_CLIENT.getBytes(StandardCharsets.UTF_8);
        ByteBuffer reply = ByteBuffer.allocate(4 * 8 + src.length + dst.length + 4);
        reply.putInt(SHIJIA_START);
        reply.putInt(1);
        reply.putInt(0);
        reply.putInt(SHIJIA_END);
        reply.putInt(src.length);
        reply.put(src);
        reply.putInt(dst.length);
        reply.put(dst);
        reply.putInt(4);
        reply.putInt(0x10000001);
        reply.putInt(SHIJIA_END);
        return reply.array();
    }
}
