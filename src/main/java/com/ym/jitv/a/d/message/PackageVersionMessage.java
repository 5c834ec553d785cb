/*
 * Sends a package name and its version code as two fields added to the caller's messageBody;
 * parseBody reads nothing and returns false.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import org.json.JSONException;
import org.json.JSONObject;

// 包版本
public class PackageVersionMessage extends BasePacket {

    private String buffer;
    public String packageName;
    public int versionCode;

    public PackageVersionMessage() {
        super(PacketFactory.PACKAGE_VERSION);
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        try {
            // A null packageName drops this key, so the body may carry only versionCode.
            messageBody.put("packageName", packageName);
            messageBody.put("versionCode", versionCode);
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
