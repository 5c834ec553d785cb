/*
 * Acknowledgement packet of type PacketFactory.ACK: its body is whatever the caller placed in
 * messageBody, serialized as is, and it decodes nothing.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONObject;

public class AckMessage extends BasePacket {

    public AckMessage() {
        super(PacketFactory.ACK);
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
