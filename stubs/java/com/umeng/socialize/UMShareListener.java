// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the share
// result callback as the app (ShareToastListener) implements it. Called on the main thread.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

/**
 * 分享结果回调
 */
public interface UMShareListener {

    void onResult(c platform);

    void onError(c platform, Throwable t);

    void onCancel(c platform);
}
