/*
 * Parses an app-info reply whose JSON body carries app id, package, name, type and result code.
 */
package com.ym.jitv.packet;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoPacket extends BasePacket {

    public String appId;
    public String packageName;
    public String appName;
    public int type;
    public int resultCode;

    @Override
    public String buildBody(JSONObject body) {
        // Returning null makes toByteBuffer fall back to the default fields. The no-arg
        // constructor leaves the control type at 0 unless setControlType is called.
        return null;
    }

    @Override
    public boolean parseBody(String dataJson) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            appId = jsonObject.optString("appId");
            packageName = jsonObject.optString("packageName");
            appName = jsonObject.optString("appName");
            resultCode = jsonObject.optInt("resultCode");
            type = jsonObject.optInt("type");
            // This is reached whenever the text parses; missing keys leave "" for strings and 0
            // for ints.
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
