package com.ym.jitv.Http.callback;

/**
 * 登录回调: JitvAppClass hands over the page to load after the login check.
 */
public interface LoginCallback {

    /**
     * @param url 登录后要加载的网址
     */
    void onLoginUrl(String url);
}
