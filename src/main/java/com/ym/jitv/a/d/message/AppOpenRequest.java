/*
 * Request packet handled in both directions. buildBody writes packageName and appName into the
 * given body and returns its text, and parseBody reads the same two keys back into the public
 * fields.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 打开盒子上的应用, the box answers with control type 26
public class AppOpenRequest extends BasePacket {

    public String packageName;// 包名
    public String appName;// 应用名

    public AppOpenRequest() {
        super(PacketFactory.APP_OPEN_REQUEST);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        try {
            // A null name removes its key rather than writing null.
            messageBody.put("packageName", packageName);
            messageBody.put("appName", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body text is returned even after a caught JSONException.
        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        boolean result = true;
        try {
            JSONObject obj = new JSONObject(json);
            // Missing keys read as empty strings, so a parsed request holds no null names.
            packageName = obj.optString("packageName");
            appName = obj.optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
