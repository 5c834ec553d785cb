/*
 * Sends a small UDP beacon to a given address and port on a repeating schedule and, separately,
 * runs a background UdpReceiveThread that listens for replies on a local port. startBroadcast
 * builds the packet and hands it to scheduleBeacon, which lazily creates one shared
 * MulticastSocket and a two-thread scheduler; stop ends both sides. One shared instance is reached
 * through getInstance, and the beacon packet, socket and scheduler live on it between calls.
 */
package com.ym.jitv.Http.net;

import com.ym.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 设备广播和UDP数据接收管理类
 */
public class DiscoveryManager {

    private DatagramPacket beaconPacket;

    private static final String TAG = DiscoveryManager.class.getSimpleName();
    private static DiscoveryManager instance;
    /**
     * Period between beacons in milliseconds: 1000 * 1000 = 1,000,000 ms, about 16.7 minutes; the
     * first beacon goes out at once.
     */
    private int intervalMs = 1000 * 1000;
    private String radioIp;
    private int radioPort;
    private ScheduledExecutorService scheduler;
    private UdpReceiveThread receiveThread;
    private MulticastSocket multicastSocket;

    public static DiscoveryManager getInstance() {
        if (instance == null)
            instance = new DiscoveryManager();
        return instance;
    }

    public void startBroadcast(String radioIp, int radioPort) {
        this.radioIp = radioIp;
        this.radioPort = radioPort;
        byte[] beaconMsg = "1".getBytes();
        try {
            // If the host cannot be resolved, nothing is scheduled and only a log line is written.
            beaconPacket = new DatagramPacket(beaconMsg, beaconMsg.length, InetAddress.getByName(radioIp), this.radioPort);
            scheduleBeacon(radioIp, radioPort);
        } catch (UnknownHostException e) {
            Logger.e("radioIP parse error=>" + e.getMessage());
        }
    }

    private void scheduleBeacon(String multicastIP, int multicastPort) {
        try {
            if (multicastSocket == null)
                multicastSocket = new MulticastSocket();

            // The scheduler is reused while non-null, so each startBroadcast before stopBroadcast
            // adds one more repeating task to it, and every task sends whatever beaconPacket holds
            // at that tick.
            if (scheduler == null)
                scheduler = Executors.newScheduledThreadPool(2);
            scheduler.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    try {
                        if (multicastSocket != null && beaconPacket != null)
                            multicastSocket.send(beaconPacket);
                    } catch (Exception e) {
                        Logger.e("radio error => " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, 0, intervalMs, TimeUnit.MILLISECONDS);
        } catch (IOException e) {
            Logger.e("radio initMulticastSocket error => " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void startUdpReceive(int port) {
        // 创建接收Udp返回结果的线程
        try {
            // Each call makes a new thread bound to the given port; daemon status keeps it from
            // holding the process open.
            receiveThread = new UdpReceiveThread(port);
            receiveThread.setDaemon(true);
            // 启动接收Udp返回结果的线程
            if (!receiveThread.isRunning())
                receiveThread.start();
        } catch (Exception e) {
            Logger.e("initUDPReceiveThread error=>" + e.getMessage());
        }
    }

    public void stopUdpReceive() {
        try {
            if (receiveThread != null) {
                // Closing its socket makes the blocked receive throw, which ends the thread's
                // loop.
                receiveThread.stopReceiving();
            }
        } catch (Exception e) {
            Logger.e("stopUDPReceiveThread error=>" + e.getMessage());
        }
        receiveThread = null;
    }

    public void stopBroadcast() {

        if (scheduler != null) {
            // shutdown lets no new tick start; both fields are nulled so the next startBroadcast
            // builds a fresh socket and scheduler.
            scheduler.shutdown();
            scheduler = null;
        }
        if (multicastSocket != null) {
            if (!multicastSocket.isClosed())
                multicastSocket.close();
            multicastSocket = null;
        }
        Logger.e("停止广播");
    }

    public void stop() {
        stopBroadcast();
        stopUdpReceive();
    }


    public String replaceLastOctet(String ip, int newLastOctet) {
        String newIp = ip.replaceAll("^(.*)\\..*$", "$1." + String.valueOf(newLastOctet));
        return newIp;
    }
}
