/*
 * Carries memory-cleanup figures from the JSON body: memory before and after cleaning, the total,
 * and process counts. It is built with control type 22.
 */
package com.ym.jitv.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryInfoPacket extends BasePacket {

    public long beforeMem;
    public long cleanMem;
    public long lastMem;
    public long totalMem;
    public int totalProcess;
    public int cleanProcess;

    public MemoryInfoPacket() {
        super(PacketFactory.MEMORY_INFO_PACKET);
    }

    @Override
    public String buildBody(JSONObject body) {
        // The returned text is only the default JSON, the same as the fallback used for a null
        // body.
        return body.toString();
    }

    @Override
    public boolean parseBody(String dataJson) {
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            beforeMem = jsonObject.optLong("beforeMem");
            cleanMem = jsonObject.optLong("cleanMem");
            lastMem = jsonObject.optLong("lastMem");
            totalMem = jsonObject.optLong("totalMem");
            totalProcess = jsonObject.optInt("totalProcess");
            // Keys that are missing read as 0, so a partial body still fills every field.
            cleanProcess = jsonObject.optInt("cleanProcess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
