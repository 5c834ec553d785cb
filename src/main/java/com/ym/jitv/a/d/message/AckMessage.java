package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONObject;

public class AckMessage extends BasePacket {

    public AckMessage() {
        super(24);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        // Adds nothing, so the body is messageBody exactly as passed in.
        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
