/*
 * Reads the peer's version code, whether a playback screen is active, and its HTTP port from a
 * JSON body. It is built with control type 100.
 */
package com.ym.jitv.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoPacket extends BasePacket {

    public int versionCode;
    public boolean isPlayActivity;
    public int httpPort;

    public VersionInfoPacket() {
        super(PacketFactory.VERSION_INFO);
    }

    @Override
    public String buildBody(JSONObject body) {
        // The outgoing body is the default JSON only.
        return body.toString();
    }

    @Override
    public boolean parseBody(String dataJson) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            versionCode = jsonObject.optInt("versionCode");
            isPlayActivity = jsonObject.optBoolean("isPlayActivity");
            httpPort = jsonObject.optInt("httpPort");

            // A successful parse returns true even if keys are missing; those fields read as 0 or
            // false.
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
