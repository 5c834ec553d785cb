/*
 * Sends the installed apps as a "datas" array, one object per InstalledAppEntry holding its
 * packageName and appName. The packet type code 41 is passed directly to the base constructor.
 */
package com.ym.jitv.a.d.message;

import com.ym.jitv.packet.BasePacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已安装应用列表
 */
public class InstalledAppsMessage extends BasePacket {

    private List<InstalledAppEntry> list = new ArrayList<InstalledAppEntry>();

    public InstalledAppsMessage() {
        super(41);
    }

    /**
     * Replaces the list reference; buildBody reads whatever list is current, and a null list makes
     * its loop throw NullPointerException.
     */
    public void setList(List<InstalledAppEntry> list) {
        this.list = list;
    }

    @Override
    public String buildBody(JSONObject messageBody) {
        JSONArray installApps = new JSONArray();

        // An empty list still yields "datas": []. A null name in an entry leaves that key out of
        // its object.
        for (InstalledAppEntry entry : list) {
            JSONObject iE = new JSONObject();
            try {
                iE.put("packageName", entry.packageName);
                iE.put("appName", entry.appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even when a put above failed, so the array length always equals the list size.
            installApps.put(iE);
        }

        try {
            messageBody.put("datas", installApps);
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
