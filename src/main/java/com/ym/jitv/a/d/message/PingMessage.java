/*
 * Ping packet of type PacketFactory.PING whose body is the caller's messageBody serialized
 * unchanged; parseBody reads nothing.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONObject;

public class PingMessage extends BasePacket {

    public PingMessage() {
        super(PacketFactory.PING);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
