/*
 * Getter-only record of one updatable TV app as the server lists it. Nothing here sets its fields,
 * so they can only be filled by reflection, such as a JSON parser. A missing field keeps its
 * default of null, 0 or 0L.
 */
package com.ym.jitv.Model.bean;

/**
 * 可更新的电视应用（getUpdateAplication.action / getUpdateGame.action 返回的 data 中的一项）
 */
public class AppInfoBean {
    private String appId;// 应用id
    private String appName;// 应用名
    private String packageName;// 包名
    private int versionCode;// 版本号
    private String versionName;// 版本名称
    /**
     * A long, so sizes over 2 GB fit. The score and download count below stay as the server's text
     * and are not numbers here.
     */
    private long appSize;// 应用大小，字节
    private String downloadUrl;// 下载地址
    private String appIcon;// 图标地址
    private String appInfo;// 应用简介
    private String appScore;// 评分
    private String appDownloadVolume;// 下载量

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getAppSize() {
        return appSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppScore() {
        return appScore;
    }

    public String getAppDownloadVolume() {
        return appDownloadVolume;
    }

    /**
     * Prints only the identity, version, size and download fields; the icon, description, score
     * and download count are left out.
     */
    @Override
    public String toString() {
        return "AppInfoBean{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", appSize=" + appSize +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
