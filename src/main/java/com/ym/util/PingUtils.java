package com.ym.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网络连通检测
 * hosts are the app's own backend servers. A host counts as reachable when its name resolves and
 * a connection to its HTTPS port opens, tried up to COUNT times.
 */
public class PingUtils {

    public static final String[] hosts = {
            "www.tvbox.example",
            "tvbox.example",
            "www.tvportal.example",
            "www.tvservice.example",
            "www.portal.example",
            "portal.example",
            "api.video-portal.example",
            "www.video-portal.example",
            "www.videoportal.example",
            "www.tvapp.example",
            "api.boxlist.example",
            "www.update-server.example",
            "www.feedback.example",
            "www.app.example",
            "www.app-host.example"
    };

    private static final int PORT = 443;
    private static final int COUNT = 3;
    private static final int TIMEOUT = 3000;

    public static boolean isReachable(String host) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (IOException e) {
            return false;
        }
        for (int i = 0; i < COUNT; i++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, PORT), TIMEOUT);
                return true;
            } catch (IOException e) {
                // try again
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
