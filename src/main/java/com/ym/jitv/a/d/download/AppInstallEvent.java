/*
 * Packet received from the box: parseBody reads three string fields, and the getters expose them.
 * buildBody gives no body and returns null.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 盒子开始播放推送的节目: the app, the video type and the play entry's id
public class AppInstallEvent extends BasePacket {

    private String appId;
    private String videoType;
    private String id;

    public AppInstallEvent() {
        super(PacketFactory.APP_INSTALL_EVENT);
    }

    public String getAppId() {
        return appId;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getId() {
        return id;
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {
        // Returns false when the text does not parse as a JSON object; the fields then keep the
        // values they held before.
        boolean result = true;
        try {
            JSONObject obj = new JSONObject(json);
            // Absent keys read as "", never null.
            appId = obj.optString("appId");
            videoType = obj.optString("videoType");
            id = obj.optString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
