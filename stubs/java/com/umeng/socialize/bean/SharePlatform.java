// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// platform enum of the authorisation callback, as the app's WeixinAuthHelper uses it.
package com.umeng.socialize.bean;

/**
 * 授权平台
 */
public enum SharePlatform {
    WEIXIN
}
