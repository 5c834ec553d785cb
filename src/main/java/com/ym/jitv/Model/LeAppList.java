/*
 * Describes one app entry: size, flag, name, start intent, version code and name, package name and
 * icon URL. Each is held in a private field with a plain getter and setter.
 */
package com.ym.jitv.Model;

public class LeAppList {

    /**
     * Stored as an int here, unlike the String appSize in AppInfoModel.
     */
    private int appSize;
    /**
     * No code here gives flag a meaning; it is stored and returned as given.
     */
    private int flag;
    private String appname;
    /**
     * Kept as a plain string; nothing in this class parses or launches it.
     */
    private String startintent;
    private int versionCode;
    private String versionName;
    private String pkgname;
    private String icn_url;

    public int getAppSize() {
        return appSize;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getStartintent() {
        return startintent;
    }

    public void setStartintent(String startintent) {
        this.startintent = startintent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getIcn_url() {
        return icn_url;
    }

    public void setIcn_url(String icn_url) {
        this.icn_url = icn_url;
    }

    /**
     * Lists all eight fields; unset strings print as null and unset ints as 0.
     */
    @Override
    public String toString() {
        return "LeAppList{" +
                "appSize=" + appSize +
                ", flag=" + flag +
                ", appname='" + appname + '\'' +
                ", startintent='" + startintent + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", icn_url='" + icn_url + '\'' +
                '}';
    }
}
