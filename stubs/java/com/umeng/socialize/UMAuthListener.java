// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// authorisation callback as the app's WeixinAuthHelper calls it.
package com.umeng.socialize;

import com.umeng.socialize.bean.SharePlatform;

import java.util.Map;

/**
 * 授权结果回调
 */
public interface UMAuthListener {

    void onComplete(SharePlatform platform, int action, Map<String, String> data);

    void onError(SharePlatform platform, int action, Throwable t);
}
