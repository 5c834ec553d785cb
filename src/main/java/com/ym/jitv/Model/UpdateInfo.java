/*
 * Getter-only record of one release; mustUpdate is kept as the raw int and converted when read.
 */
package com.ym.jitv.Model;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {

    private int versionCode;

    private String versionName;

    /**
     * 是否强制更新：1强制，0不强制
     */
    private int mustUpdate;

    /**
     * 更新内容，各条之间用"+"分隔
     */
    private String updateContent;

    /**
     * 安装包的下载地址
     */
    private String address;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Any non-zero value counts as forced, not just 1.
     */
    public boolean getMustUpdate() {
        return mustUpdate != 0;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getAddress() {
        return address;
    }
}
