/*
 * Decodes a download task's state from JSON into public fields, including its progress and one of
 * the STATUS_ codes; buildBody returns null and produces no body.
 */
package com.ym.jitv.a.d.download;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends BasePacket {

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DONE = 3;

    public String id;
    public String appName;
    public String versionName;
    public int versionCode;
    public long appSize;

    public String packageName;
    public int type;
    /**
     * 下载进度
     */
    public int progress;
    public int status;

    @Override
    public String buildBody(JSONObject messageBody) {
        return null;
    }

    @Override
    public boolean parseBody(String json) {

        boolean result = true;
        try {
            // Only this constructor throws, since opt getters fall back to defaults, so a parse
            // failure leaves every field unchanged and returns false.
            JSONObject obj = new JSONObject(json);
            // The JSON key is appId, but the value is stored in the field id.
            id = obj.optString("appId");
            packageName = obj.optString("packageName");

            versionCode = obj.optInt("versionCode");
            versionName = obj.optString("versionName");

            appName = obj.optString("appName");
            type = obj.optInt("type");
            appSize = obj.optLong("appSize");

            // 下载进度
            progress = obj.optInt("progress");
            // Stored as received, so values outside STATUS_WAITING to STATUS_DONE are kept too; a
            // missing progress or status becomes 0.
            status = obj.optInt("status");

        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
