/*
 * Packet received from the box that names the removed app. parseBody fills the package name and
 * app name, and buildBody returns null because there is nothing to send.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 盒子上的应用已卸载
public class AppRemovedEvent extends BasePacket {

    private String packageName;
    private String appName;

    public AppRemovedEvent() {
        super(PacketFactory.APP_REMOVED);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {
        boolean result = true;
        try {
            // A parse failure returns false before either field is set; a missing key reads as an
            // empty string.
            JSONObject obj = new JSONObject(json);
            packageName = obj.optString("packageName");
            appName = obj.optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
