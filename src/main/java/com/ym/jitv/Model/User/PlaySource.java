package com.ym.jitv.Model.User;

/**
 * 节目的一个播放源 (a TV app that can play the programme), as the detail page sends it in
 * "windowReady" ({"data":[...]}, read through PlaySourceModel). selected is kept by the app: the
 * source chosen in DialogSelectPlaySource; the page does not send it.
 */
public class PlaySource {

    /**
     * 应用id
     */
    private String appId;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 播放方式
     */
    private int playType;

    /**
     * 是否为当前选中的播放源
     */
    private boolean selected;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
