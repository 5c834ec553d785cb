/*
 * A framed TCP session over SocketClient. It tracks a ConnectionState, queues outgoing byte arrays
 * until the socket is connected, decodes incoming chunks into packets through PacketFactory, and
 * fans both state changes and packets out to listener lists. Every listener call is posted to the
 * Handler given to the constructor, so listeners run on that handler's thread whatever thread
 * SocketClient reports from. connect() resets the per-attempt state before opening, and
 * connected() flushes anything queued meanwhile.
 */
package com.ym.jitv.connection.session;

import android.os.Handler;

import com.ym.jitv.Http.socket.SocketClient;
import com.ym.jitv.connection.codec.StringCodec;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketConnection {
    /**
     * Copy-on-write lists let the notify loops iterate a snapshot, so a listener added or removed
     * during a callback takes effect from the next notification.
     */
    private List<MessageListener> messageListeners = new CopyOnWriteArrayList<MessageListener>();
    private List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();

    private SocketClient.Listener socketCallback = new SocketClient.Listener() {

        @Override
        public void connected() {
            // disconnect() came while connecting: the socket that has just opened is closed.
            if (closeOnConnect) {
                socket.close();
                return;
            }
            state = ConnectionState.CONNECTED;
            notifyStateListeners(ConnectionState.CONNECTED);
            flushQueue();
        }

        @Override
        public void onData(byte[] bytes) {
            // Bytes carried over from the previous chunk come first: 10 carried bytes plus a
            // 30-byte chunk give a 40-byte buffer to parse.
            ByteBuffer buffer = ByteBuffer.allocate(pendingBytes.length + bytes.length);
            buffer.put(pendingBytes).put(bytes);
            buffer.flip();

            // Each frame has four ints (size, header, attachSize, length) and then length bytes of
            // JSON; size and attachSize are not used. For example, a body "{}" makes an 18-byte
            // frame. Several frames in one chunk are all decoded, and an incomplete trailing frame
            // is kept and carried to the next call.
            while (buffer.remaining() >= 16) {
                int start = buffer.position();
                int size = buffer.getInt();
                int header = buffer.getInt();
                int attachSize = buffer.getInt();
                int length = buffer.getInt();
                // A negative length drops the rest of this chunk; a length beyond the received
                // bytes keeps the frame until more data arrives.
                if (length < 0) {
                    buffer.position(buffer.limit());
                    break;
                }
                if (length > buffer.remaining()) {
                    buffer.position(start);
                    break;
                }
                String json = StringCodec.readString(buffer, length);
                // An unknown header yields no packet; its frame has already been read, so it is
                // skipped and parsing goes on with the next one.
                final BasePacket packet = PacketFactory.create(header);
                if (packet != null) {
                    packet.setControlType(header);
                    packet.parseBody(json);
                    // notifyMessageListeners posts again, so a packet reaches listeners after two
                    // passes through the handler queue.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            notifyMessageListeners(packet);
                        }
                    });
                }
            }
            // Whatever is left, an incomplete frame or fewer than 16 bytes, becomes the carry-over
            // for the next onData.
            pendingBytes = new byte[buffer.remaining()];
            buffer.get(pendingBytes);
        }

        @Override
        public void disconnect() {
            // A drop reported by the socket only changes state and notifies; the send queue and
            // carry-over bytes stay as they are until the next connect().
            state = ConnectionState.DISCONNECT;
            notifyStateListeners(ConnectionState.DISCONNECT);
        }

        @Override
        public void error() {
            state = ConnectionState.ERROR;
            notifyStateListeners(ConnectionState.ERROR);
        }

    };
    private LinkedList<byte[]> sendQueue = new LinkedList<byte[]>();
    private byte[] pendingBytes = new byte[0];
    private volatile boolean closeOnConnect;
    private SocketClient socket;
    private Handler mHandler;

    public SocketConnection(Handler handler) {
        socket = new SocketClient();
        mHandler = handler;
    }

    public void connect(String ip, int port) {
        // Listeners hear of CONNECTING through a post, so they run later on the handler's thread.
        notifyStateListeners(ConnectionState.CONNECTING);
        socket.setListener(socketCallback);
        state = ConnectionState.CONNECTING;
        // Clearing the carry-over and the close flag keeps a previous attempt's partial frame or
        // pending close from affecting this one.
        pendingBytes = new byte[0];
        closeOnConnect = false;
        socket.connect(ip, port);

    }

    public void addMessageListener(MessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    /**
     * Unlike addMessageListener, this does not check for duplicates, so a listener added twice
     * gets two callbacks per change.
     */
    public void addStateListener(StateListener l) {
        stateListeners.add(l);
    }

    /**
     * The scan keeps the last matching index, so with duplicates one call removes only the last
     * copy; no match leaves the list unchanged.
     */
    public void removeStateListener(StateListener l) {
        int index = -1;
        for (int i = 0; i < stateListeners.size(); i++) {
            if (stateListeners.get(i).equals(l))
                index = i;
        }
        if (index != -1) {
            stateListeners.remove(index);
        }
    }

    public void removeMessageListener(MessageListener l) {
        int index = -1;
        for (int i = 0; i < messageListeners.size(); i++) {
            if (messageListeners.get(i).equals(l))
                index = i;
        }
        if (index != -1) {
            messageListeners.remove(index);
        }
    }

    public enum ConnectionState {
        IDLE, CONNECTING, CONNECTED, DISCONNECT, ERROR
    }

    /**
     * Starts as IDLE and is set by connect() and the socket callbacks; disconnect() itself does
     * not change it.
     */
    private ConnectionState state = ConnectionState.IDLE;

    public enum ReadState {
        IDLE, HEADER, BODY
    }

    public ConnectionState getState() {
        return state;
    }

    public void disconnect() {
        // Closes while CONNECTED; a connection still CONNECTING is closed as soon as it opens.
        if (socket != null && state == ConnectionState.CONNECTED) {
            socket.close();
        } else if (state == ConnectionState.CONNECTING) {
            closeOnConnect = true;
        }
    }

    /**
     * enqueue adds at the front and this takes from the back, so messages leave oldest first, all
     * queued messages per call. When not CONNECTED the messages stay queued.
     */
    public void flushQueue() {
        synchronized (sendQueue) {
            while (!sendQueue.isEmpty() && state == ConnectionState.CONNECTED) {
                byte[] message = sendQueue.getLast();
                socket.send(message);
                sendQueue.removeLast();
            }
        }
    }

    public void enqueue(byte[] buffer) {
        synchronized (sendQueue) {
            // Runs under the same lock flushQueue takes, so an enqueue cannot interleave with a
            // flush; Java locks are reentrant, so the nested flushQueue call does not block.
            sendQueue.addFirst(buffer);
            if (sendQueue.size() > 0) {
                flushQueue();
            }
        }
    }

    public void notifyStateListeners(final ConnectionState newState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    Iterator<StateListener> iterator = stateListeners
                            .iterator();
                    while (iterator.hasNext()) {
                        StateListener stateListener = iterator.next();
                        stateListener.onStateChanged(newState);
                    }
                }
            }
        });
    }

    public void notifyMessageListeners(final BasePacket packet) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (messageListeners) {
                    Iterator<MessageListener> iterator = messageListeners
                            .iterator();
                    while (iterator.hasNext()) {
                        MessageListener messageListener = iterator.next();
                        messageListener.onMessage(packet);
                    }
                }
            }
        });
    }
}
