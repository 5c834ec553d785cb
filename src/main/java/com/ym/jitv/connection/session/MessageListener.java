/*
 * Callback for each decoded packet, which SocketConnection calls on its handler's thread.
 */
package com.ym.jitv.connection.session;

import com.ym.jitv.packet.BasePacket;

public interface MessageListener {
    public void onMessage(BasePacket message);
}
