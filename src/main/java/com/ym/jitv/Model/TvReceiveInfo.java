package com.ym.jitv.Model;

/**
 * What the box's TV service announces over UDP (read by UdpReceiveThread with Gson): its package
 * name, its IP, the service and control ports, its MAC and its box type id, all as text. Fields
 * the datagram leaves out stay null.
 */
public class TvReceiveInfo {

    private String packageName;
    private String ip;
    private String serverPort;
    private String controlPort;
    private String mac;
    private String boxId;

    public String getPackageName() {
        return packageName;
    }

    public String getIp() {
        return ip;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getControlPort() {
        return controlPort;
    }

    public String getMac() {
        return mac;
    }

    public String getBoxId() {
        return boxId;
    }
}
