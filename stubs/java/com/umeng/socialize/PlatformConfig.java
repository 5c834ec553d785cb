// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: keeps the
// platform keys the app (BaseApplication) registers. ShareAction refuses a platform with no keys.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

import java.util.HashMap;
import java.util.Map;

/**
 * 各分享平台的 appid / appkey
 */
public class PlatformConfig {

    private static final Map<String, String[]> keys = new HashMap<String, String[]>();

    /** 微信 appid appsecret; also serves WeChat Moments. */
    public static void setWeixin(String appId, String appSecret) {
        put(c.WEIXIN, appId, appSecret);
        put(c.WEIXIN_CIRCLE, appId, appSecret);
    }

    /** 新浪微博 appkey appsecret */
    public static void setSinaWeibo(String appKey, String appSecret) {
        put(c.SINA, appKey, appSecret);
    }

    /** QQ和Qzone appid appkey */
    public static void setQQZone(String appId, String appKey) {
        put(c.QQ, appId, appKey);
    }

    private static synchronized void put(c platform, String id, String secret) {
        keys.put(platform.name(), new String[]{id, secret});
    }

    /** Whether keys were registered for the platform (an empty id counts as none). */
    static synchronized boolean isConfigured(c platform) {
        String[] pair = platform == null ? null : keys.get(platform.name());
        return pair != null && pair[0] != null && pair[0].length() > 0;
    }
}
