package com.ym.jitv.Common.device;

/**
 * 盒子类型: one entry of the server's box list (id, name, the port a box of this type listens on,
 * whether it can take pushed streams), kept by BoxInfoManager for the LAN search.
 */
public class BoxInfo {

    private int boxId;
    private String boxName;
    private int port;
    private int canPush;

    public int getBoxId() {
        return boxId;
    }

    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }

    public String getBoxName() {
        return boxName;
    }

    public void setBoxName(String boxName) {
        this.boxName = boxName;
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
}
