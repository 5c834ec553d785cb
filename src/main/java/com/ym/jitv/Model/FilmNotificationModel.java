/*
 * Getter-only holder of a pushed film update. Nothing here sets its fields, so they can only be
 * filled by reflection, such as a JSON parser, and missing fields stay null.
 */
package com.ym.jitv.Model;

/**
 * 推送的影片更新通知（type为system的透传数据）
 */
public class FilmNotificationModel {

    /**
     * 影片名称
     */
    private String name;

    /**
     * 更新信息
     */
    private String info;

    /**
     * 图片地址
     */
    private String img;

    /**
     * 点击通知打开的影片页面
     */
    private String url;

    /**
     * 状态栏提示文字
     */
    private String ticker;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTicker() {
        return ticker;
    }
}
