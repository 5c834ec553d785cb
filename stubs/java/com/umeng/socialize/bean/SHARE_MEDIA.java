// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// platform enum under the name ShareSelectDialog uses; ShareAction maps it to b.c by name.
package com.umeng.socialize.bean;

/**
 * 分享平台
 */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
