package com.ym.jitv.Common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpClient {

    /**
     * The LAN broadcast address; the Java system property jitv.broadcast replaces it (127.0.0.1
     * where the box is a stand-in on this machine).
     */
    public static final String BROADCAST_ADDRESS = System.getProperty("jitv.broadcast", "255.255.255.255");

    public interface DatagramListener {

        void onPacket(String ip, int port, byte[] data);
    }

    /**
     * Each client has its own socket, which its receiver closes when it stops.
     */
    private DatagramSocket socket;

    private UdpReceiver receiver;

    public UdpClient(int port) {
        try {
            // Reuse is switched on before the bind, so a port still held by an earlier client
            // whose receiver has not timed out yet can be bound again.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (SocketException e) {
            e.printStackTrace();
            if (socket != null) {
                socket.close();
            }
        }
    }

    public UdpClient() {
        try {
            socket = new DatagramSocket();
            socket.setReuseAddress(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void enableBroadcast() {
        try {
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void setTimeout(int timeout) {
        try {
            socket.setSoTimeout(timeout);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolution and send errors are printed, not thrown, so the caller cannot tell whether the
     * packet was sent.
     */
    public void send(byte[] data, String ip, int port) {
        DatagramPacket packet = null;
        try {
            packet = new DatagramPacket(data, data.length, InetAddress.getByName(ip), port);
            socket.send(packet);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendBroadcast(byte[] data, int port) {
        send(data, BROADCAST_ADDRESS, port);
    }

    /**
     * Each call starts a new receiver thread. That thread closes this client's socket at its first
     * error or receive timeout.
     */
    public void startReceiving(DatagramListener listener) {
        receiver = new UdpReceiver();
        receiver.setListener(listener);
        (new Thread(receiver)).start();
    }

    /**
     * This must follow startReceiving, because receiver is null before it and afterwards. The
     * socket is closed at once, which ends a receive in progress and frees the local port.
     */
    public void stopReceiving() {
        receiver.stop();
        receiver = null;
        if (socket != null) {
            socket.close();
        }
    }

    public void setListener(DatagramListener listener) {
        receiver.setListener(listener);
    }

    class UdpReceiver implements Runnable {

        private boolean running;
        private DatagramListener listener;

        public void setListener(DatagramListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            running = true;
            try {
                // stop() only takes effect after the current receive returns.
                while (running) {
                    // A fresh buffer per packet lets the listener keep the array. Datagrams over
                    // 1024 bytes are truncated, and the array passed on is always full length,
                    // zero-padded past the datagram.
                    byte[] buffer = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // SocketTimeoutException is an IOException, so a quiet period longer than
                    // SO_TIMEOUT ends the loop.
                    socket.receive(packet); // this will block no more than SO_TIMEOUT ms.
                    if (listener != null) {
                        listener.onPacket(packet.getAddress().getHostAddress(), packet.getPort(), packet.getData());
                    }
                }
                close(socket);
            } catch (SocketException e) {
                e.printStackTrace();
                running = false;
                close(socket);
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
                close(socket);
            } finally {
                socket.close();
            }
        }

        public void stop() {
            running = false;
        }

        private void close(DatagramSocket socket) {
            socket.disconnect();
            socket.close();
        }
    }
}
