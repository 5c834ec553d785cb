/*
 * One installed app, package name and display name, that can write itself into the caller's
 * messageBody; parseBody ignores its input and returns true.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppEntry extends BasePacket {

    /**
     * 包名
     */
    public String packageName;
    /**
     * 应用名称
     */
    public String appName;

    private String lastJson;

    public InstalledAppEntry() {
        super(PacketFactory.INSTALLED_APP_ENTRY);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        try {
            messageBody.put("packageName", packageName);
            messageBody.put("appName", appName);

            // Keeps a copy of the text just built; it is the same string this method returns.
            lastJson = messageBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return true;
    }
}
