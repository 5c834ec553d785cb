/*
 * Carries two int version numbers as request parameters. Unlike its sibling classes, its fields
 * carry no @d annotations.
 */
package com.ym.jitv.Model.HttpParam;

/**
 * 网络访问参数
 */

public class CompVerParam extends BaseParam{

    private int tVersion;

    private int mVersion;

    public CompVerParam(int tVersion, int mVersion) {
        this.tVersion = tVersion;
        this.mVersion = mVersion;
    }
}
