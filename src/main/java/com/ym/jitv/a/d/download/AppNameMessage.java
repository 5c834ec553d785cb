/*
 * Carries an app name. parseBody keeps the incoming JSON text and reads its appName, and buildBody
 * sets control type 0x28 and returns that same text unchanged.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNameMessage extends BasePacket {

    private String appName;
    private String rawJson;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public AppNameMessage() {
        super(PacketFactory.APP_NAME);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        setControlType(0x28);
        // Returns the text stored by the last parseBody call, so it is null until parseBody has
        // run.
        return rawJson;
    }

    @Override
    public boolean parseBody(String json) {
        this.rawJson = json;
        try {
            JSONObject obj = new JSONObject(json);

            // optString yields an empty string when the key is missing.
            appName = obj.optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
