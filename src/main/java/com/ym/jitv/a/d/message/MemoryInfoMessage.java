/*
 * Decodes memory statistics from JSON into totalMemory, availMemory, usedMemory and a text
 * usedPercent; buildBody returns null and produces no body.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 内存信息
public class MemoryInfoMessage extends BasePacket {

    public long totalMemory; // 总内存
    public long availMemory; // 可用内存
    public long usedMemory; // 已用内存
    public String usedPercent; // 用量百分比

    public MemoryInfoMessage() {
        super(PacketFactory.MEMORY_INFO_MESSAGE);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {

        try {
            // If the text is not valid JSON, all four fields keep their previous values; missing
            // keys set the numbers to 0 and usedPercent to an empty string.
            JSONObject obj = new JSONObject(json);

            totalMemory = obj.optLong("totalMemory");
            availMemory = obj.optLong("availMemory");
            usedMemory = obj.optLong("usedMemory");
            usedPercent = obj.optString("usedPercent");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
