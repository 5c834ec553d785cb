/*
 * Holds a play list and sends it. playFromJson decodes server JSON into PlayListServer, chooses
 * the control type, stores the list, copies details of the first entry into static AppConfig
 * fields and hands this packet to ConnectionManager. buildBody writes each entry as an object in a
 * "playList" array inside the caller's messageBody. getFirstEntry and getPlayList read the list
 * stored by setPlayList or playFromJson.
 */
package com.ym.jitv.a.d.message;

import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.JsonUtils;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Model.PlayListServer;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.packet.BasePacket;
import com.ym.jitv.packet.PacketFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//播放列表

public class PlayListMessage extends BasePacket {

    private List<PlayListServer.PlayListEntity> playList
            = new ArrayList<PlayListServer.PlayListEntity>();

    public PlayListMessage() {
        super(PacketFactory.PLAY_LIST);
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    public PlayListServer.PlayListEntity getFirstEntry() {
        return playList.size() > 0 ? playList.get(0) : null;
    }

    @Override
    public String buildBody(JSONObject messageBody) {

        JSONArray jsonPlays = new JSONArray();

        try {
            // Each entry becomes an object with the same app and video keys as PlayEntryMessage,
            // minus appSize, plus playName, url and id.
            for (PlayListServer.PlayListEntity ple : playList) {

                JSONObject jp = new JSONObject();
                jp.put("appId", ple.appId);
                jp.put("packageName", ple.packageName);
                jp.put("appName", ple.appName);
                jp.put("versionCode", ple.versionCode);
                jp.put("versionName", ple.versionName);
                jp.put("downloadUrl", ple.downloadUrl);
                jp.put("videoId", ple.videoId);
                jp.put("playType", ple.playType);
                jp.put("videoType", ple.videoType);
                jp.put("videoNum", ple.videoNum);
                jp.put("playName", ple.playName);
                jp.put("url", ple.url);
                jp.put("id", ple.id);

                jsonPlays.put(jp);
            }

            // The filled array reaches the caller only through the messageBody it passed; the
            // method's own return value is null.
            messageBody.put("playList", jsonPlays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean parseBody(String json) {
        return false;
    }

    public List<PlayListServer.PlayListEntity> getPlayList() {
        return playList;
    }

    public void setPlayList(List<PlayListServer.PlayListEntity> playList) {
        this.playList = playList;
    }

    // 解析播放列表并发送播放命令
    public void playFromJson(String json) {
        PlayListServer server = JsonUtils.fromJson(json, PlayListServer.class);
        // The control type is set before the list is checked, so it changes even when nothing is
        // sent: ctrlType "com_play" gives 1, and any other value, null included, gives 0x26.
        setControlType("com_play".equals(server.ctrlType) ? 1 : 0x26);
        // A missing or empty list shows a short toast and sends nothing; the play list stored
        // earlier stays in place.
        if (server.list == null || server.list.isEmpty()) {
            Toast.makeText(BaseApplication.getInstance(), "播放数据已过期", Toast.LENGTH_SHORT).show();
        } else {
            setPlayList(server.list);
            // Only the first entry drives the shared AppConfig settings below; the whole list
            // travels in the packet.
            PlayListServer.PlayListEntity ple = server.list.get(0);

            AppConfig.playName = ple.playName;
            AppConfig.url = ple.url;
            // True only when series is exactly "one"; a null series gives false.
            AppConfig.isPlayUrlOverridden = "one".equals(ple.series);

            // playType 1 sets pageSize to 3 and playType 3 sets it to 0; any other playType leaves
            // the previous pageSize unchanged.
            if (1 == ple.playType) {
                AppConfig.pageSize = 3;
            } else if (3 == ple.playType) {
                AppConfig.pageSize = 0;
            }

            // Sends this packet itself, carrying the list just stored.
            ConnectionManager.getInstance().send(this);
        }
    }
}
