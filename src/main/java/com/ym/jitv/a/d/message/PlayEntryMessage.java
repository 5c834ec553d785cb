/*
 * Describes one item to play, combining the app that plays it (id, package, name, version, size,
 * download link) with the video (id, play type, video type, episode count). buildBody writes all
 * eleven fields as flat keys of the caller's messageBody.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

//播放的影片信息
public class PlayEntryMessage extends BasePacket {
    public String appId;// appId
    public String packageName;// 包名
    public String appName;// 应用名
    public int versionCode;// 版本号
    public String videoId;// 视频id
    public int playType;// 播放类型
    public String videoType;// 视频类型

    public String versionName;// 版本名称
    public String videoNum;// 多集视频的总数量
    public long appSize;// app大小
    public String downloadUrl;

    public PlayEntryMessage() {
        super(1);// 播放命令
    }


    @Override
    public String buildBody(JSONObject messageBody) {

        // versionCode, playType and appSize go out as JSON numbers; a null string field is dropped
        // from the body rather than sent as null.
        try {
            messageBody.put("appId", appId);
            messageBody.put("packageName", packageName);
            messageBody.put("appName", appName);
            messageBody.put("versionCode", versionCode);
            messageBody.put("versionName", versionName);

            messageBody.put("downloadUrl", downloadUrl);
            messageBody.put("videoId", videoId);
            messageBody.put("playType", playType);
            messageBody.put("videoType", videoType);
            messageBody.put("videoNum", videoNum);
            messageBody.put("appSize", appSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serializes the caller's earlier keys and these fields together.
        return messageBody.toString();
    }


    @Override
    public boolean parseBody(String json) {
        return false;
    }
}
