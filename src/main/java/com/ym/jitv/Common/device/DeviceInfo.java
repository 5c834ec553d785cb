package com.ym.jitv.Common.device;

import java.io.Serializable;

/**
 * 搜索到的电视/盒子 (not the phone, which is Common.DeviceInfo). A new instance with no values
 * set stands for "no box": its boxId is -1 and its ip and name are empty strings, never null.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String boxName = "";
    private int boxId = -1;
    private int port;
    private int canPush;
    private String mac;
    private String ip = "";
    /**
     * What discovery learned beyond the box type, as JSON (for example {"port":8080}); the device
     * SDK takes it when it connects.
     */
    private String extraInfo;

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
    }

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCanPush() {
        return canPush;
    }

    public void setCanPush(int canPush) {
        this.canPush = canPush;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 连接方式: the discovery details kept by setExtraInfo, handed to the device SDK's connect.
     * Null when discovery found nothing beyond the box type.
     */
    public String getConnectType() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "boxName='" + boxName + '\'' +
                ", boxId=" + boxId +
                ", port=" + port +
                ", canPush=" + canPush +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
