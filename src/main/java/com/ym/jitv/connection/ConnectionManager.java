/*
 * A process-wide wrapper around one SocketConnection that the app uses to connect, send packets
 * and register listeners. init() builds the single instance, and until it runs getInstance()
 * returns null. The connection's Handler uses the looper of the thread that calls init(), so
 * listener callbacks run on that thread. The constructor registers RecvListener, so every decoded
 * packet reaches it. A packet sent while disconnected is held, and RecvListener resends it once
 * the version check that follows the handshake has finished.
 */
package com.ym.jitv.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.device.DeviceInfo;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.connection.session.MessageListener;
import com.ym.jitv.connection.session.RecvListener;
import com.ym.jitv.connection.session.SocketConnection;
import com.ym.jitv.connection.session.StateListener;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.VersionInfoPacket;

import java.nio.ByteBuffer;

public class ConnectionManager {
    private static ConnectionManager instance;
    /**
     * Looper.myLooper() is read when the manager is constructed, inside init().
     */
    private SocketConnection connection=new SocketConnection(new Handler(Looper.myLooper()));
    private Context context;

    private BasePacket pendingMessage;

    public static void init() {
        createInstance();
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    private static void createInstance() {
        if(instance == null)
            instance = new ConnectionManager();
    }

    private ConnectionManager() {
        addMessageListener(new RecvListener());
    }

    public void connect(String ip, int port) {
        connection.connect(ip, port);
    }

    /**
     * Only a CONNECTED socket gets the bytes. Otherwise the packet replaces any earlier held one,
     * so at most one waits, and IDLE is pushed to the state listeners, which ConnectStateHandler
     * treats as a cue to reconnect to the current box.
     */
    public void send(BasePacket message) {
        if(connection.getState() == SocketConnection.ConnectionState.CONNECTED) {
            ByteBuffer buffer=message.toByteBuffer();
            connection.enqueue(buffer.array());
        } else {
            this.pendingMessage = message;
            connection.notifyStateListeners(SocketConnection.ConnectionState.IDLE);
        }
    }

    /**
     * Version packets are not resent from here, since ConnectStateHandler sends a new handshake on
     * each CONNECTED state.
     */
    public void resendPending() {
        if(pendingMessage == null || pendingMessage instanceof VersionInfoPacket) {
            return;
        }
        send(pendingMessage);
        pendingMessage = null;
    }

    public void reset() {
    }

    public void sendHandshake() {
        send(new VersionInfoPacket());
    }

    public void disconnect() {
        connection.disconnect();
    }

    public void sendLeave() {
        // Reads SearchDeviceManager.currentBox, so a box must be set before this is called.
        TvConnector.getInstance().disconnect(
                SearchDeviceManager.currentBox.getIp(),
                SearchDeviceManager.currentBox.getBoxId());
        disconnect();
    }

    public void resetAll() {
        // The leave call has to come before currentBox is replaced below, because it reads that
        // box's ip and id.
        sendLeave();
        SearchDeviceManager.currentBox = new DeviceInfo();
        AppConfig.isBoxScanning = false;
        AppConfig.isSessionOpen = false;
        //断开连接后重置状态
        AppConfig.isConnected = false;
        AppConfig.wasConnected = false;//标记心跳的上次状态为未连接
        Notifier.getInstance().notifyListeners(false);//通知
    }

    public boolean isConnected() {
        return connection.getState() == SocketConnection.ConnectionState.CONNECTED;
    }

    public void addMessageListener(MessageListener listener) {
        connection.addMessageListener(listener);
    }

    public void addStateListener(StateListener l) {
        connection.addStateListener(l);
    }
    public void removeStateListener(StateListener l) {
        connection.removeStateListener(l);
    }
    public void removeMessageListener(MessageListener listener) {
        connection.removeMessageListener(listener);
    }
}
