/*
 * result is boxed, so a reply without it gives null from getResult(); check for null before
 * unboxing.
 */
package com.ym.jitv.Model;

/**
 * getLatestVersion.action的返回：result为1时info是服务器上的最新版本
 */
public class UpdateModel {

    private Integer result;

    private UpdateInfo info;

    public Integer getResult() {
        return result;
    }

    public UpdateInfo getInfo() {
        return info;
    }
}
