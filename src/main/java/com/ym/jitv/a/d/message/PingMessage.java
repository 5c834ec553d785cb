package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONObject;

public class PingMessage extends BasePacket {

    public PingMessage() {
        super(37);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        // No fields of its own; the body is whatever messageBody already holds.
        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
