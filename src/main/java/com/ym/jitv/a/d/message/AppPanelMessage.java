/*
 * Builds a panel packet: the app's id, package, name, version, size, download link and panel link
 * are added to the caller's messageBody and serialized; parseBody reads nothing and returns false.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPanelMessage extends BasePacket {

    public String packageName;// 包名
    public String appName;// 应用名
    public int versionCode;// 版本号
    public String versionName;// 版本名称
    public long appSize;// app大小
    public String downloadUrl;
    public String panelUrl;// 面板链接
    public String appId;//包id
    private String buffer;

    public AppPanelMessage() {
        super(PacketFactory.APP_PANEL);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        try {

            // Unlike AppDetailMessage, appId is put directly, so a null appId, like any null
            // string field here, removes the key rather than sending "null".
            messageBody.put("appId", appId);
            messageBody.put("packageName", packageName);
            messageBody.put("appName", appName);
            messageBody.put("versionCode", versionCode);
            messageBody.put("versionName", versionName);
            // The long size is written as a JSON number.
            messageBody.put("appSize", appSize);

            messageBody.put("downloadUrl", downloadUrl);
            messageBody.put("panelUrl", panelUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageBody.toString();
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
