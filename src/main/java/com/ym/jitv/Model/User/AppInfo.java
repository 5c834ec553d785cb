/*
 * Plain holder for one installed app's name, package, version name, version code and boot-start
 * flag. The version code is kept as a string.
 */
package com.ym.jitv.Model.User;

public class AppInfo {

    /**
     * 应用名称
     */
    public String appName;

    /**
     * 应用包名
     */
    public String packageName;

    /**
     * 应用版本名称
     */
    public String versionName;

    /**
     * 应用版本号
     */
    public String versionCode;

    /**
     * 应用是否是开机启动项
     */
    public boolean isBoot;
}
