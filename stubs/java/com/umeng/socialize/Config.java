// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: only the
// settings the app (BaseApplication, WeixinMessageBuilder) reads or writes.
package com.umeng.socialize;

/**
 * 分享SDK的全局设置
 */
public class Config {
    /** Tag of the SDK's log lines. */
    public static final String LOGTAG = "umengsocial ";
    /** When true, debug lines are logged too. */
    public static boolean DEBUG = false;
    /** 新浪微博授权回调地址 */
    public static String REDIRECT_URL = "";
}
