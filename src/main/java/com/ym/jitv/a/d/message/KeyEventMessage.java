/*
 * Sends one simulated key press: the public keyCode, 0 unless set, goes into the body under
 * "keyCode" with packet type 102.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

// 模拟键盘事件
public class KeyEventMessage extends BasePacket {

    public KeyEventMessage() {
        super(102);
    }

    public int keyCode;

    @Override
    public String buildBody(JSONObject messageBody) {

        try {
            messageBody.put("keyCode", keyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
