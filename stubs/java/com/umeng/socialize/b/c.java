// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// platform enum under the obfuscated name the app (ShareToastListener, ScreenCaptureActivity) uses.
package com.umeng.socialize.b;

/**
 * 分享平台
 */
public enum c {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
