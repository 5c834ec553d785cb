/*
 * Packet received from the box: parseBody reads the playing flag and the app id for the getters,
 * and buildBody returns null.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 盒子的播放状态: whether it is playing, and in which app
public class PlaybackEvent extends BasePacket {

    private boolean playing;
    private String appId;

    public PlaybackEvent() {
        super(PacketFactory.PLAYBACK_EVENT);
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {
        boolean result = true;
        try {
            JSONObject obj = new JSONObject(json);
            // A missing isPlaying key reads as false and a missing appId as an empty string, so a
            // bare {} parses as not playing.
            playing = obj.optBoolean("isPlaying");
            appId = obj.optString("appId");
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
