/*
 * Decodes a download request from JSON into public fields covering app identity, version, type,
 * size and status; buildBody returns null and produces no body.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequest extends BasePacket {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVE = 1;

    public String appId;
    public String packageName;
    public String appName;

    public int versionCode;
    public String versionName;

    public int type;

    public int status;

    public long appSize;

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {

        boolean result = true;
        try {
            // Only this constructor can throw here, because the opt getters return defaults
            // instead of failing. On invalid text no field is changed and the method returns
            // false.
            JSONObject obj = new JSONObject(json);
            // A missing key gives a default: an empty string for text, 0 for numbers.
            appId = obj.optString("appId");

            packageName = obj.optString("packageName");

            versionCode = obj.optInt("versionCode");
            versionName = obj.optString("versionName");

            appName = obj.optString("appName");
            type = obj.optInt("type");

            appSize = obj.optLong("appSize");

            // status is stored as any int received and is not checked against STATUS_IDLE or
            // STATUS_ACTIVE.
            status = obj.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
