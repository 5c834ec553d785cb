/*
 * Part of the TV box stand-in (see BoxServer): a game app running on the box. When the app opens
 * one of the game apps box.json's "games" names, the box opens a game port on 127.0.0.1, announces
 * it over UDP to the phone's game port ("gamePhonePort", UdpGameReceiver's 10033) as "ip,port" or,
 * for an "announce" of "size", "ip,port,width,height" with the box's screen size, and keeps every
 * command the phone sends on that port ("@serial#key#...$", split at '$').
 */
package stub.box;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class BoxGame {

    private final BoxServer box;
    private ServerSocket port;

    BoxGame(BoxServer box) {
        this.box = box;
    }

    /** The "games" entry of box.json for a package, or null when it is no game of the box. */
    JsonObject entry(String packageName) {
        JsonObject games = box.data.getAsJsonObject("games");
        return games != null && games.has(packageName) ? games.getAsJsonObject(packageName) : null;
    }

    /** Opens the game port (once) and announces it for the game. */
    synchronized void start(String packageName) throws IOException {
        JsonObject game = entry(packageName);
        if (game == null) {
            return;
        }
        if (port == null || port.isClosed()) {
            port = new ServerSocket();
            port.setReuseAddress(true);
            port.bind(new InetSocketAddress(InetAddress.getByName(BoxServer.LOOPBACK), 0));
            final ServerSocket listening = port;
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept(listening);
                }
            }, "box-stub-game");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        String text = BoxServer.LOOPBACK + "," + port.getLocalPort();
        if ("size".equals(BoxServer.string(game, "announce"))) {
            JsonObject screen = box.data.getAsJsonObject("screen");
            text += "," + screen.get("width").getAsInt() + "," + screen.get("height").getAsInt();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int phonePort = box.data.get("gamePhonePort").getAsInt();
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(BoxServer.LOOPBACK), phonePort));
        }
    }

    private void accept(ServerSocket listening) {
        while (box.isRunningBox()) {
            final Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                return;
            }
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(socket);
                }
            }, "box-stub-game-session");
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Keeps each command up to and including its '$'. */
    private void read(Socket socket) {
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                pending.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = pending.indexOf("$")) >= 0) {
                    box.keepGameCommand(pending.substring(0, end + 1));
                    pending.delete(0, end + 1);
                }
            }
        } catch (IOException e) {
            // the phone closed the game connection or the box stopped
        } finally {
            BoxServer.closeQuietly(socket);
        }
    }

    void close() {
        BoxServer.closeQuietly(port);
    }
}
