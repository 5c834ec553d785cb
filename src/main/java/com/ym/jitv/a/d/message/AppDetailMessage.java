/*
 * Serializes an app's details (id, names, version, size, download link) as fields added to the
 * caller's messageBody; parseBody reads nothing and returns false.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  应用详情
 */
public class AppDetailMessage extends BasePacket {
    public String packageName;// 包名
    public String appName;// 应用名
    public int versionCode;// 版本号
    public String versionName;// 版本名称
    public long appSize;// app大小
    public String downloadUrl;// app下载链接
    private String buffer;
    public String appId;

    public AppDetailMessage() {
        super(PacketFactory.APP_DETAIL);
    }

    @Override
    public String buildBody(JSONObject messageBody) {

        try {

            // String.valueOf turns a null appId into the text "null", so this key is always
            // present, while a null value in the other string fields removes that key instead.
            messageBody.put("appId",String.valueOf( appId));
            messageBody.put("appName", appName);
            messageBody.put("packageName", packageName);
            messageBody.put("versionCode", versionCode);
            messageBody.put("versionName", versionName);
            messageBody.put("downloadUrl", downloadUrl);
            messageBody.put("appSize", appSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serializes the whole object, so any keys the caller already put into messageBody are
        // sent as well.
        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
